/*
 * Opens MainActivity on the news tab with an empty conversation list, then has the chat manager
 * receive a text from a signed-up friend. It checks that a conversation row appears with the
 * friend's nickname, the message and an unread count of 1. A tap on the row starts ChatActivity
 * with the friend's id and chat type.
 */
package cn.garrora.zq.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.mail.GroupFragmentTest;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.news.ChatActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 消息页：别人发来的消息进入会话列表（对方的名字、内容、未读数），点会话进入和他的聊天
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void incomingMessageShowsAsAConversation() throws Exception {
		String friend = Screens.signUp(backend.server, "13900000061", "pw", "nickname", "阿明");
		String uid = Screens.logIn(backend.server, "13800000061", "secret61");
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.newsTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.news_conversation_list);
		// No conversation exists before the message arrives.
		assertEquals(0, list.getAdapter().getCount());

		// A received message from the friend's uid to mine, fed straight to the chat manager as if
		// it came from the network.
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceiveMessage(friend, uid, new TextMessageBody("周六去爬山吗")));
		// The row is found by the nickname 阿明 rather than the friend's uid, so the list must
		// resolve the sender's name.
		View row = GroupFragmentTest.waitForRow(list, R.id.name, "阿明");

		assertEquals("周六去爬山吗", ((TextView) row.findViewById(R.id.message)).getText().toString());
		// A single unread message gives a count of "1".
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend, chat.getStringExtra("userId"));
		// The default of 0 makes this fail if the extra was never set.
		assertEquals(1, chat.getIntExtra("chatType", 0));
	}
}
