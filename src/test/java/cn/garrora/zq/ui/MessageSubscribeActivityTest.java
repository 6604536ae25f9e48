/*
 * Subscribes one paired account to the other and has the other send a subscription message. The
 * conversation list must show it, and clicking its row opens MessageSubscribeActivity. Clicking
 * the row there opens ChatActivity for the sender with isSubscribe set. The chat shows the message
 * and hides the bottom input bar.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
 * 订阅消息：我关注的人发来订阅消息；会话列表里点订阅一行进订阅消息列表，再点他的一行，聊天页显示这条消息，没有输入栏
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSubscribeActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void subscribedMessageIsRead() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240023", "13900240024");
		// Holding the server's monitor makes the subscription and the message one step for any
		// code that also synchronizes on the server.
		synchronized (backend.server) {
			backend.server.chat.subscribe(ids[0], ids[1], true);
			backend.server.chat.sendSubscribe(ids[1], "s1", "本周六店庆，全场八折");
		}
		// Unread messages of type 2 are counted here, and exactly one is expected from the single
		// subscription message.
		assertTrue(Screens.idleUntil(() -> ZQXmppSDK.getInstance().totalUnReadByType(2) == 1));
		MessageActivity messages = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		ListView all = (ListView) messages.findViewById(R.id.messageListView);
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(all).contains("本周六店庆，全场八折")));

		// The subscription row is the first row of the conversation list.
		all.performItemClick(all.getChildAt(0), 0, 0);
		MessageSubscribeActivity subscribed = Screens.next(messages);
		ListView list = (ListView) subscribed.findViewById(R.id.messageListView);
		assertTrue(Screens.idleUntil(() -> XmppChats.shown(list).contains("本周六店庆，全场八折")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(subscribed).getNextStartedActivity();
		assertEquals(ids[1], open.getStringExtra("userto"));
		// The isSubscribe extra is what the chat screen receives, and it is checked below by the
		// hidden bottom menu.
		assertTrue(open.getBooleanExtra("isSubscribe", false));
		ChatActivity chat = Screens.open(open);
		assertTrue(XmppChats.showsText(chat, "本周六店庆，全场八折"));
		assertEquals(View.GONE, chat.findViewById(R.id.bottomMenuLL).getVisibility());
	}
}
