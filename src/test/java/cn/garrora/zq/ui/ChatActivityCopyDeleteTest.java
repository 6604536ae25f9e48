/*
 * Pairs two accounts, pushes one message from the peer to the logged-in side and sends a reply
 * from the open chat. The received message is therefore row 0 and the reply comes after it.
 * Long-pressing the received row's content and tapping the copy item must put its text on the
 * clipboard. The delete item must then remove it from both the visible list and the SDK's stored
 * record, leaving the reply.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 聊天消息的长按菜单：复制一条收到的文字到剪贴板；删除它，列表和本地聊天记录里就没有它了，别的消息还在
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityCopyDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void copiesAndDeletesMessage() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240014", "13900240015");
		backend.server.chat.send(ids[1], ids[0], "明天九点");
		// The test waits for the unread count before opening the chat, so the incoming message is
		// already stored when the screen loads its history.
		assertTrue(Screens.idleUntil(() -> ZQXmppSDK.getInstance().totalUnReadMsgFor(ids[1]) == 1));
		ChatActivity chat = XmppChats.open(ids[1]);
		XmppChats.send(chat, "好的");
		assertTrue(Screens.idleUntil(() -> XmppChats.list(chat).getChildCount() == 2));

		// Child 0 is the received message because it arrived before the reply was sent, and its
		// left-side content view is the long-press target.
		XmppChats.longPressAndTap(XmppChats.list(chat).getChildAt(0).findViewById(R.id.chatting_item_left_content), R.id.copyMenuTV);
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天九点", clip.getPrimaryClip().getItemAt(0).getText().toString());

		XmppChats.longPressAndTap(XmppChats.list(chat).getChildAt(0).findViewById(R.id.chatting_item_left_content), R.id.deleteMenuTV);
		// The wait is on the child count dropping to 1, because removing the row may not be
		// synchronous with the menu tap.
		assertTrue(Screens.idleUntil(() -> XmppChats.list(chat).getChildCount() == 1));
		assertFalse(XmppChats.shown(XmppChats.list(chat)).contains("明天九点"));
		assertTrue(XmppChats.shown(XmppChats.list(chat)).contains("好的"));
		// A single stored row proves that the delete reached the local record and not only the
		// adapter.
		try (Cursor log = ZQXmppSDK.getInstance().chatMsgRecordWithLimit(20, ids[1])) {
			assertEquals(1, log.getCount());
		}
	}
}
