/*
 * Has the peer subscribe to the logged-in account on the server, then opens ChatActivity with
 * userto set to the logged-in account's own id and isSubscribe set to true. Sending from there
 * must produce one server message of msgtype subscribe, with a plain text body, addressed to the
 * subscriber. After the server answers, the stored status must reach 2 and the resend addon must
 * stay hidden.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.server.ZQServer.Rec;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 给关注我的人发订阅消息：在我自己的订阅聊天页输入并发送；关注我的人收到这条订阅消息，页面上显示它，过了等回答的 5 秒也不标为失败
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivitySubscribeTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Reads column a0308 of the first subscribe record for the given account. It returns -9 when
	 * there is no row, so the waiting check keeps failing instead of throwing.
	 */
	private static int status(String me) {
		try (Cursor log = ZQXmppSDK.getInstance().subscribeRecordWithLimit(20, me)) {
			return log.moveToFirst() ? log.getInt(log.getColumnIndex("a0308")) : -9;
		}
	}

	@Test
	public void sendsToSubscribers() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240025", "13900240026");
		synchronized (backend.server) {
			// The subscription is made while holding the server's monitor.
			backend.server.chat.subscribe(ids[1], ids[0], true);
		}
		ChatActivity chat = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userto", ids[0]).putExtra("isSubscribe", true));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.bottomMenuLL).getVisibility());
		XmppChats.send(chat, "新到一批咖啡豆");

		List<Rec> sent = backend.server.chat.messages;
		assertTrue(Screens.idleUntil(() -> sent.size() == 1));
		assertEquals(ids[0], sent.get(0).s("from"));
		assertEquals(ids[1], sent.get(0).s("to"));
		assertEquals("subscribe", sent.get(0).s("msgtype"));
		// Unlike chat messages in the other tests, the subscribe body is compared raw, without
		// ZQMessage.fromString.
		assertEquals("新到一批咖啡豆", sent.get(0).s("body"));
		assertTrue(XmppChats.showsText(chat, "新到一批咖啡豆"));
		// 5 秒后服务器的回答决定它发出与否：这条已发出，不显示重发
		assertTrue(Screens.idleUntil(() -> status(ids[0]) == 2));
		assertEquals(View.GONE, XmppChats.list(chat).getChildAt(0).findViewById(R.id.chatting_item_right_addon).getVisibility());
	}
}
