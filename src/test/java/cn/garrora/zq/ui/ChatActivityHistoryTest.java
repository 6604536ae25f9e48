/*
 * Pushes 25 numbered messages from the peer and opens the chat. The chat must show 20 rows, with
 * the newest present and the oldest absent. A pull-down then grows the adapter to 25 rows, and
 * after scrolling to row 0 the oldest message is on screen.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 聊天记录：打开聊天页列出最近 20 条，到顶后下拉再载入更早的，最早的一条也显示出来
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityHistoryTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void pullLoadsOlderMessages() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240012", "13900240013");
		for (int i = 1; i <= 25; i++) {
			// %02d gives bodies from 第01条 to 第25条, so each one is distinct and they sort in the
			// order sent.
			backend.server.chat.send(ids[1], ids[0], String.format("第%02d条", i));
		}
		assertTrue(Screens.idleUntil(() -> ZQXmppSDK.getInstance().totalUnReadMsgFor(ids[1]) == 25));
		ChatActivity chat = XmppChats.open(ids[1]);
		assertTrue(XmppChats.showsText(chat, "第25条"));
		// The adapter count is checked instead of the visible children, since 20 is the number of
		// rows loaded and not the number on screen.
		assertEquals(20, XmppChats.list(chat).getAdapter().getCount());
		assertFalse(XmppChats.shown(XmppChats.list(chat)).contains("第01条"));

		XmppChats.pullDown(chat);
		assertTrue(Screens.idleUntil(() -> XmppChats.list(chat).getAdapter().getCount() == 25));
		XmppChats.list(chat).setSelection(0);
		// The main looper is idled so that the list lays out at the new selection before its
		// visible rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(XmppChats.shown(XmppChats.list(chat)).contains("第01条"));
	}
}
