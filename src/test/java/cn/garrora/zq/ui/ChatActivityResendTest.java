/*
 * Opens a chat, disconnects the SDK and waits until it reports it is not authenticated. A message
 * sent then must show with its right-side addon view visible, while the server has received
 * nothing. After scheduleAutoLogin reconnects, tapping that addon and the dialog's left button
 * must deliver the message to the peer and hide the addon.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.ZQMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 重发：断线时发的消息标为失败，显示重发按钮；连上后点它并确认，消息发到了对方，按钮不再显示
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityResendTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void failedMessageIsResent() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240019", "13900240020");
		ChatActivity chat = XmppChats.open(ids[1]);
		ZQXmppSDK sdk = ZQXmppSDK.getInstance();
		sdk.disconect(null);
		// The send below happens only after isAuthed reports false, so it is made while offline.
		assertTrue(Screens.idleUntil(() -> !sdk.isAuthed()));

		XmppChats.send(chat, "你在哪");
		assertTrue(XmppChats.showsText(chat, "你在哪"));
		// This view reference is kept and clicked after the reconnect, so row 0 must still use
		// this view at that point.
		View resend = XmppChats.list(chat).getChildAt(0).findViewById(R.id.chatting_item_right_addon);
		assertTrue(Screens.idleUntil(() -> resend.getVisibility() == View.VISIBLE));
		assertTrue(backend.server.chat.messages.isEmpty());

		sdk.scheduleAutoLogin();
		assertTrue(Screens.idleUntil(sdk::isAuthed));
		resend.performClick();
		// The latest dialog is the confirmation opened by the addon click, and its left button
		// confirms the resend.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_left).performClick();
		assertTrue(Screens.idleUntil(() -> backend.server.chat.messages.size() == 1));
		assertEquals(ids[1], backend.server.chat.messages.get(0).s("to"));
		assertEquals("你在哪", ZQMessage.fromString(backend.server.chat.messages.get(0).s("body")).getBody());
		// Row 0's addon is looked up again here, so the check sees the row as it is after the
		// resend succeeds.
		assertTrue(Screens.idleUntil(() -> XmppChats.list(chat).getChildAt(0).findViewById(R.id.chatting_item_right_addon)
				.getVisibility() == View.GONE));
	}
}
