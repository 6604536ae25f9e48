/*
 * Follows a group member from the group detail screen into group chat. The backend and the chat
 * SDK each learn of the group, and the detail screen's bottom button must start ChatActivity with
 * the SDK group id. A message sent there must be a group-chat message to that id. A group message
 * received from the owner must then appear as a bubble.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mail.GroupDetailActivity;
import cn.garrora.zq.ui.mail.GroupDetailActivityTest;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 群聊：成员在群资料里按“发起聊天”进入群聊，发的消息是发给群的群聊消息，群里别人的消息也显示出来
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityGroupTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void memberChatsInTheGroup() throws Exception {
		String owner = Screens.signUp(backend.server, "13900000131", "pw", "nickname", "老周");
		String uid = Screens.logIn(backend.server, "13800000131", "secret131");
		// Group 506 is created on the backend with both users as members. The SDK separately gets
		// the matching EMGroup with id "hx506", and that id is what the chat is opened with.
		ZQServer.Rec group = GroupDetailActivityTest.group(backend.server, "506", "周末徒步", owner, uid);
		EMGroupManager.getInstance().onGroupJoined(new EMGroup("hx506", "周末徒步", owner, Arrays.asList(owner, uid)));
		GroupDetailActivity detail = GroupDetailActivityTest.openDetail(group, 2);
		Button talk = (Button) detail.findViewById(R.id.group_detail_bottom_btn);
		assertEquals(detail.getString(R.string.mail_have_a_talk), talk.getText().toString());
		talk.performClick();
		// Peeking leaves the started intent queued, so Screens.next can still open the same
		// ChatActivity afterwards.
		Intent opened = shadowOf(detail).peekNextStartedActivity();
		assertEquals("hx506", opened.getStringExtra("userId"));
		ChatActivity chat = Screens.next(detail);

		ChatActivityTest.send(chat, "大家好");
		// The conversation is keyed by the group id "hx506", not by the owner's id, so the sent
		// message is looked up there.
		EMMessage sent = EMChatManager.getInstance().getConversation("hx506").getLastMessage();
		assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
		assertEquals("hx506", sent.getTo());
		assertEquals(uid, sent.getFrom());
		assertNotNull(ChatActivityTest.bubbleText(chat, "大家好"));

		// The reply comes from the owner and is addressed to the group id. Setting GroupChat makes
		// it land in the same group conversation the chat shows.
		EMMessage reply = EMMessage.createReceiveMessage(owner, "hx506", new TextMessageBody("欢迎入群"));
		reply.setChatType(EMMessage.ChatType.GroupChat);
		EMChatManager.getInstance().receiveMessage(reply);
		// The received message reaches the list only after the looper runs. The result of
		// idleUntil is ignored here, and the assertNotNull after it does the check.
		Screens.idleUntil(() -> ChatActivityTest.bubbleText(chat, "欢迎入群") != null);
		assertNotNull(ChatActivityTest.bubbleText(chat, "欢迎入群"));
	}
}
