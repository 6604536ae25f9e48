/*
 * Refuses one friend request. After one invitation is stored, the refuse button on its row must
 * switch the state text to the refused string and hide the button area. The stored request must be
 * marked REFUSED, and the backend's friend list must stay empty.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 新的朋友：拒绝一条好友申请，该行显示“已拒绝”，服务器上不加好友，申请记为已拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsMsgActivityRefuseTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void refusesAFriendRequest() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000111", "pw", "nickname", "Amy");
		Screens.logIn(backend.server, "13800000111", "secret111");
		EMContactManager.getInstance().onInvited(backend.server.users.get(amy).s("thirduid"), "我是Amy");
		NewFriendsMsgActivity screen = NewFriendsMsgActivityTest.open();

		// row() waits until the sender's name has loaded, so the click acts on a fully filled row.
		// The same view is then watched for its state text.
		View request = NewFriendsMsgActivityTest.row(screen, 0, "Amy");
		request.findViewById(R.id.user_refuse).performClick();
		TextView state = (TextView) request.findViewById(R.id.user_state);
		// The state text changes only once the refusal completes, so it is polled.
		assertTrue(Screens.idleUntil(() -> state.getText().toString().equals(screen.getString(R.string.Has_refused_to))));
		assertEquals(View.GONE, request.findViewById(R.id.clickStateLL).getVisibility());
		assertEquals(InviteMessage.InviteMesageStatus.REFUSED,
				new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList().get(0).getStatus());
		// An empty friends list on the backend shows that refusing created no friendship.
		assertTrue(backend.server.friends.isEmpty());
	}
}
