/*
 * Runs one round trip against the in-process test backend. One account is only registered, and the
 * other logs in through the SDK. A message is pushed from the server side to the SDK account, the
 * SDK's local message log and conversation cursors are read, and then a reply is sent back. The
 * reply check reads the server's chat.messages list with no wait, so sendMessage must have reached
 * the server by the time it returns.
 */
package cn.garrora.zq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.server.ZQServer.Rec;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * XMPP 聊天：别的帐号发来的消息经核心的消息监听存进聊天记录和会话列表；像聊天界面那样经 ZQXmppSDK 发出的消息到了对方
 */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void messagesArriveAndLeave() throws Exception {
		String other = Screens.signUp(backend.server, "13900000031", "secret31");
		String me = Screens.logInWithSdk(backend.server, "13900000032", "secret32");
		ZQXmppSDK sdk = ZQXmppSDK.getInstance();

		// The push is made while holding the server's monitor, so it cannot interleave with other
		// code that synchronizes on the same server object.
		synchronized (backend.server) {
			backend.server.chat.send(other, me, "你好");
		}
		// An unread count of exactly 1 for the sender is the sign that the incoming message was
		// stored, so the cursor reads below do not run ahead of it.
		assertTrue(Screens.idleUntil(() -> sdk.totalUnReadMsgFor(other) == 1));
		// Both cursors are closed by try-with-resources even when an assertion fails; the limit of
		// 20 is well above the single row expected.
		try (Cursor log = sdk.chatMsgRecordWithLimit(20, other); Cursor conversations = sdk.getConversations()) {
			assertTrue(log.moveToFirst());
			assertEquals(1, log.getCount());
			assertEquals(other, log.getString(log.getColumnIndex("a0302")));
			assertEquals("你好", log.getString(log.getColumnIndex("a0304")));
			assertTrue(conversations.moveToFirst());
			assertEquals(1, conversations.getCount());
			assertEquals(other, conversations.getString(conversations.getColumnIndex("a0202")));
			assertEquals("你好", conversations.getString(conversations.getColumnIndex("a0203")));
		}

		sdk.sendMessage("在的", other); // (内容, 对方)，与聊天界面的调用一样
		List<Rec> sent = backend.server.chat.messages;
		Rec last = sent.get(sent.size() - 1);
		assertEquals(me, last.s("from"));
		assertEquals(other, last.s("to"));
		assertEquals("在的", last.s("body"));
		// The log now holds two rows and the first one is the reply, so this cursor returns the
		// newest message first.
		try (Cursor log = sdk.chatMsgRecordWithLimit(20, other)) {
			assertEquals(2, log.getCount());
			assertTrue(log.moveToFirst());
			assertEquals("在的", log.getString(log.getColumnIndex("a0304")));
			assertEquals(2, log.getInt(log.getColumnIndex("a0308"))); // 已发
		}
	}
}
