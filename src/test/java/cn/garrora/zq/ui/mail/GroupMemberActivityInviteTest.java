/*
 * Checks that a group owner can invite a friend from the member screen. Two accounts become mutual
 * friends of the logged-in user, and the group holds the owner and one of them. From the more menu
 * the test clicks the invite entry (view id 102), picks the other friend in ChooseFriendActivity
 * and confirms. The server must then have three member rows, including the new one. After the
 * chooser's result is handed back, the member list must reload with the new name, and the member
 * screen's result code must be 23.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.mail.GroupFragmentTest;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mine.setting.ChooseFriendActivity;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 群成员：群主从“更多”里邀请好友入群，选中的好友进了服务器的群，成员列表重新载入后有他
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityInviteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void ownerInvitesAFriend() throws Exception {
		String lin = Screens.signUp(backend.server, "13900000171", "pw", "nickname", "小林");
		String feng = Screens.signUp(backend.server, "13900000172", "pw", "nickname", "阿峰");
		String uid = Screens.logIn(backend.server, "13800000171", "secret171");
		for (String friend : new String[] { lin, feng }) {
			// Friend rows are written in both directions, one per user as uid, so each side lists
			// the other.
			backend.server.friends.add(new ZQServer.Rec("uid", uid, "subuid", friend, "note", ""));
			backend.server.friends.add(new ZQServer.Rec("uid", friend, "subuid", uid, "note", ""));
		}
		GroupDetailActivityTest.group(backend.server, "602", "周末徒步", uid, lin);
		EMGroupManager.getInstance().onGroupJoined(new EMGroup("hx602", "周末徒步", uid, Arrays.asList(uid, lin)));

		// The screen receives the server group id, the owner flag that enables the owner's menu,
		// and the chat group id.
		GroupMemberActivity members = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class)
				.putExtra("groupid", "602").putExtra("ismaster", true).putExtra("thirdid", "hx602"));
		// PullToRefreshListView wraps the real list, and its rows are read from
		// getRefreshableView.
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.group_member_list)).getRefreshableView();
		// Waiting for an existing member's row ensures the first load has finished before the menu
		// is used.
		GroupFragmentTest.waitForRow(list, R.id.group_menber_list_name, "小林");
		members.findViewById(R.id.titleRightBtn).performClick();
		Screens.idleUntil(() -> members.getWindow().getDecorView().findViewById(102) != null);
		members.getWindow().getDecorView().findViewById(102).performClick(); // 邀请好友
		// The intent is peeked and kept so the chooser's result can be delivered against it later.
		Intent chooseIntent = shadowOf(members).peekNextStartedActivityForResult().intent;
		ChooseFriendActivity choose = Screens.next(members);
		ListView friends = (ListView) choose.findViewById(R.id.chooseFriendList);
		View row = GroupFragmentTest.waitForRow(friends, R.id.Nickname, "阿峰");
		// The position comes from the row view itself, so the click selects exactly the row found
		// by name.
		friends.performItemClick(row, friends.getPositionForView(row), 0);
		choose.findViewById(R.id.mChooseFriendBtn).performClick();
		Screens.idleUntil(choose::isFinishing);

		assertEquals(1, backend.server.members.stream().filter(m -> m.s("groupid").equals("602") && m.s("uid").equals(feng)).count());
		// The three rows are the owner, the existing member and the invited friend.
		assertEquals(3, backend.server.members.stream().filter(m -> m.s("groupid").equals("602")).count());
		shadowOf(members).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertNotNull(GroupFragmentTest.waitForRow(list, R.id.group_menber_list_name, "阿峰"));
		assertEquals(23, shadowOf(members).getResultCode());
	}
}
