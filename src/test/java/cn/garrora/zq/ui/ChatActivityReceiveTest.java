/*
 * Keeps the chat open while traffic flows both ways. The logged-in side first sends text, then the
 * peer sends text, and later the peer sends a LOCATION ZQMessage built in the test. The list must
 * grow to two rows, with the sent text on the right at index 0 and the incoming text on the left
 * at index 1. It must then grow to three rows for the location.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.ZQMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 聊天收消息：聊天页开着时对方发来一条，它出现在聊天列表里对方的一侧
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityReceiveTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void arrivingMessageIsShown() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240010", "13900240011");
		ChatActivity chat = XmppChats.open(ids[1]);
		XmppChats.send(chat, "在吗");
		assertTrue(XmppChats.showsText(chat, "在吗"));

		backend.server.chat.send(ids[1], ids[0], "晚上见");
		// Count and left-side content are checked in one condition, so the wait ends only when the
		// new row holds the incoming text.
		assertTrue(Screens.idleUntil(() -> XmppChats.list(chat).getChildCount() == 2
				&& XmppChats.shown(XmppChats.list(chat).getChildAt(1).findViewById(R.id.chatting_item_left)).contains("晚上见")));
		assertTrue(((TextView) XmppChats.list(chat).getChildAt(0).findViewById(R.id.chatting_item_right_content)).getText()
				.toString().equals("在吗"));

		ZQMessage place = new ZQMessage();
		place.setType(ZQMessage.MsgType.LOCATION);
		place.setBody("116.4,39.9");
		// The location is sent as ZQMessage.toString(), while the earlier text went as a plain
		// string; both forms must produce a row.
		backend.server.chat.send(ids[1], ids[0], place.toString());
		assertTrue(Screens.idleUntil(() -> XmppChats.list(chat).getChildCount() == 3));
	}
}
