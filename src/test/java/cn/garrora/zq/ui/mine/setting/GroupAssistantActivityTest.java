/*
 * Tests the mass-message assistant. Three friends are registered and befriended, the text is
 * typed, and the who-to-send row opens the choose-friend screen for a result. There two friends
 * are picked by nickname and confirmed, and the result is passed back by hand. The count label
 * must read 2, and sending must leave the same text with SUCCESS status in each chosen friend's
 * conversation. The unchosen friend's conversation must stay empty, a success toast must show and
 * the screen must finish.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.mail.GroupFragmentTest;
import cn.garrora.zq.server.ZQServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 群发助手：写好内容、从好友里选几个人后按“发送”，每人各收到一条同样的消息，没选的人收不到
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAssistantActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Adds a friend record in each direction, with an empty note, straight into the server's list
	 * rather than through a request.
	 */
	private void befriend(String uid, String friend) {
		backend.server.friends.add(new ZQServer.Rec("uid", uid, "subuid", friend, "note", ""));
		backend.server.friends.add(new ZQServer.Rec("uid", friend, "subuid", uid, "note", ""));
	}

	@Test
	public void sendsTheSameMessageToTheChosenFriends() throws Exception {
		String ming = Screens.signUp(backend.server, "13900000101", "pw", "nickname", "阿明");
		String hong = Screens.signUp(backend.server, "13900000102", "pw", "nickname", "小红");
		String gang = Screens.signUp(backend.server, "13900000103", "pw", "nickname", "大刚");
		String uid = Screens.logIn(backend.server, "13800000101", "secret101");
		befriend(uid, ming);
		befriend(uid, hong);
		befriend(uid, gang);

		GroupAssistantActivity assistant = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GroupAssistantActivity.class));
		((EditText) assistant.findViewById(R.id.mGroupAssistantEdit)).setText("新年快乐！");
		assistant.findViewById(R.id.sendWhoLayout).performClick();
		// The request intent is peeked and kept so that receiveResult can later pair the chosen
		// friends with this request.
		Intent chooseIntent = shadowOf(assistant).peekNextStartedActivityForResult().intent;
		ChooseFriendActivity choose = Screens.next(assistant);
		ListView list = (ListView) choose.findViewById(R.id.chooseFriendList);
		for (String name : new String[] { "阿明", "小红" }) {
			// Rows are found by nickname through waitForRow, so the picks do not depend on the
			// order in which the list shows the three friends.
			View row = GroupFragmentTest.waitForRow(list, R.id.Nickname, name);
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		choose.findViewById(R.id.mChooseFriendBtn).performClick();
		// Without passing the result here, the assistant would never learn which friends were
		// chosen, and the count check below depends on it.
		shadowOf(assistant).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// With two friends chosen, the label must equal will_send_head + "2" + will_send_end.
		assertEquals(assistant.getString(R.string.will_send_head) + 2 + assistant.getString(R.string.will_send_end),
				((TextView) assistant.findViewById(R.id.mGroupAssistantNum)).getText().toString());

		// The title's right button sends, and the checks that follow run without idling, so the
		// sending must finish within the click.
		assistant.findViewById(R.id.titleRightBtn).performClick();
		for (String to : new String[] { ming, hong }) {
			EMMessage sent = EMChatManager.getInstance().getConversation(to).getLastMessage();
			assertEquals("新年快乐！", ((TextMessageBody) sent.getBody()).getMessage());
			assertEquals(EMMessage.Status.SUCCESS, sent.status);
		}
		// Zero messages in the third friend's conversation shows that only the chosen friends
		// received the message.
		assertEquals(0, EMChatManager.getInstance().getConversation(gang).getAllMsgCount());
		assertEquals(assistant.getString(R.string.senden_success), ShadowToast.getTextOfLatestToast());
		assertEquals(true, assistant.isFinishing());
	}
}
