/*
 * Walks a group member through the message setting menu. choose opens the menu and clicks the
 * entry whose view id is 101 + index. After each choice the test checks the label, the server's
 * block records, and whether the chat manager accepts a group message. Index 2 blocks: it adds one
 * block record for this uid and group id, and receiveMessage returns false. Index 1 removes the
 * block, lets messages through again, and stores false for the group's chat id in the account's
 * news setting JSON.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.server.ZQServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 群资料的消息设置：成员屏蔽群消息后服务器记下、群里的消息不再收到；改回“接收但不提醒”后解除屏蔽并记住不提醒
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityBlockTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Builds an incoming text message addressed to chat group hx505 and marks it GroupChat, so the
	 * group's settings apply instead of the single-chat ones.
	 */
	private static EMMessage groupMessage(String from, String text) {
		EMMessage message = EMMessage.createReceiveMessage(from, "hx505", new TextMessageBody(text));
		message.setChatType(EMMessage.ChatType.GroupChat);
		return message;
	}

	/**
	 * The menu entries exist only after the click has been processed, so the lookup waits for the
	 * computed id before clicking it.
	 */
	private static void choose(GroupDetailActivity detail, int index) throws Exception {
		detail.findViewById(R.id.groupSettingLL).performClick();
		Screens.idleUntil(() -> detail.getWindow().getDecorView().findViewById(101 + index) != null);
		detail.getWindow().getDecorView().findViewById(101 + index).performClick();
	}

	@Test
	public void memberBlocksThenMutesGroupMessages() throws Exception {
		String owner = Screens.signUp(backend.server, "13900000121", "pw", "nickname", "老周");
		String uid = Screens.logIn(backend.server, "13800000121", "secret121");
		ZQServer.Rec group = GroupDetailActivityTest.group(backend.server, "505", "周末徒步", owner, uid);
		// Registering the chat group lets the chat manager match incoming group messages to it.
		EMGroupManager.getInstance().onGroupJoined(new EMGroup("hx505", "周末徒步", owner, Arrays.asList(owner, uid)));
		GroupDetailActivity detail = GroupDetailActivityTest.openDetail(group, 2);
		TextView setting = (TextView) detail.findViewById(R.id.groupSetTxt);
		assertEquals(detail.getString(R.string.group_news_tip), setting.getText().toString());

		choose(detail, 2); // 屏蔽群消息
		Screens.idleUntil(() -> setting.getText().toString().equals(detail.getString(R.string.mail_group_message_block)));
		assertEquals(detail.getString(R.string.mail_group_message_block), setting.getText().toString());
		// The block record uses the server group id "505" as subuid, not the chat id.
		assertEquals(1, backend.server.blocks.stream().filter(b -> b.s("uid").equals(uid) && b.s("subuid").equals("505")).count());
		assertEquals(false, EMChatManager.getInstance().receiveMessage(groupMessage(owner, "周六八点集合")));

		choose(detail, 1); // 接收消息但不提醒
		Screens.idleUntil(() -> setting.getText().toString().equals(detail.getString(R.string.group_news_not_tip)));
		// Zero blocks in total shows that unblocking removed the record and added no other.
		assertEquals(0, backend.server.blocks.size());
		assertEquals(true, EMChatManager.getInstance().receiveMessage(groupMessage(owner, "改到九点")));
		// The news setting is a JSON object keyed by chat group id, where false means messages are
		// received without a notice.
		JSONObject tips = new JSONObject(UserAccount.getCurrent(RuntimeEnvironment.getApplication()).getGroupNewsSetting());
		assertEquals(false, tips.getBoolean("hx505"));
	}
}
