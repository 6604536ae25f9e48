/*
 * Sends two messages from a named peer and opens the conversation list. The row must show the last
 * message, the unread count and the nickname. Clicking the row opens ChatActivity for that peer,
 * and closing the chat clears the unread count. A leftward swipe on the row reveals a button whose
 * click removes the conversation from the list and from the SDK's stored conversations, leaving
 * the empty view with text.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 会话列表：列出与对方的会话，带对方名片上的名字（名片不在本地时取来）、最后一条消息和未读数；点它打开聊天，看过后未读数没了；左滑删除，会话从列表和本地消失
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsOpensAndDeletesConversation() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240021", "13900240022");
		backend.server.users.get(ids[1]).set("nickname", "小林");
		backend.server.chat.send(ids[1], ids[0], "你好");
		backend.server.chat.send(ids[1], ids[0], "晚上一起吃饭");
		ZQXmppSDK sdk = ZQXmppSDK.getInstance();
		// Both messages must be counted unread before the screen opens, so the row can show 2.
		assertTrue(Screens.idleUntil(() -> sdk.totalUnReadMsgFor(ids[1]) == 2));
		MessageActivity messages = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.messageListView);
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(list).contains("晚上一起吃饭")));
		assertTrue(XmppChats.shown(list).contains("2"));
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(list).contains("小林")));

		// Row 0 is the only conversation in the list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		// The chat intent names the peer in the userto extra.
		assertEquals(ids[1], open.getStringExtra("userto"));
		ChatActivity chat = Screens.open(open);
		assertTrue(XmppChats.showsText(chat, "晚上一起吃饭"));
		chat.finish();
		// Idling after finish lets the chat's closing work run before the unread count is polled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screens.idleUntil(() -> sdk.totalUnReadMsgFor(ids[1]) == 0));
		assertTrue(Screens.idleUntil(() -> !XmppChats.shown(list).contains("2")));

		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The touch is taken at the vertical centre of the first row.
		float y = row.getTop() + row.getHeight() / 2f;
		// The swipe goes down at x 400 and moves to x 100, a 300-pixel leftward drag along the
		// same row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		assertTrue(Screens.idleUntil(() -> !XmppChats.shown(list).contains("晚上一起吃饭")));
		// Try-with-resources closes the cursor, and zero rows means the conversation is gone from
		// local storage too.
		try (Cursor left = sdk.getConversations()) {
			assertEquals(0, left.getCount());
		}
		// With no conversations left, the empty view must show some text.
		assertFalse(XmppChats.shown(messages.findViewById(R.id.emptyView)).isEmpty());
	}
}
