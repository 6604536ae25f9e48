/*
 * Tests inviting friends into a group from its member page. Two friends are registered and a group
 * is created through the server's addzqgroup request, then the first friend is added as a member
 * directly. The choose-friend screen opens with TYPE 2 and the group's ids. It must show that
 * member as checked before the second friend is tapped and the choice confirmed. Afterwards the
 * screen must finish with result code 2, and the server must hold three member records with the
 * second friend last.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.adapter.FriendListAdapter;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 邀请好友入群（群成员页进入）：已在群里的好友预先勾上，再勾一个好友确定，服务器上他成为群成员
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseFriendActivityInviteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void invitesAFriendIntoTheGroup() throws Exception {
		ZQServer server = backend.server;
		String[] uids = ChooseFriendActivityTest.friends(server, "13800000171");
		// The creator's uid is read from the uid field of the first friend record that friends()
		// left on the server.
		String me = server.friends.get(0).s("uid");
		Screens.read(server.base() + "/server/zqgroup/addzqgroup.jsp?uid=" + me
				+ "&groupname=Hikers&descscription=walks&public=1&maxtype=2&lat=31.2&lng=121.5&location=park&grouppic=g.jpg");
		ZQServer.Rec group = server.groups.values().iterator().next();
		// Seeding the first friend as an existing member gives the screen a row that it should
		// show as already checked.
		server.members.add(new ZQServer.Rec("groupid", group.s("id"), "uid", uids[0]));

		ChooseFriendActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChooseFriendActivity.class)
				.putExtra("TYPE", 2).putExtra("hxgroupid", group.s("hxgroupid")).putExtra("groupid", group.s("id")));
		// tap waits for both friends to be listed and then clicks position 1.
		ChooseFriendActivityTest.tap(screen, 1);
		// The checked state is read from FriendListAdapter's static map, which is keyed by uid.
		assertTrue(Screens.idleUntil(() -> Boolean.TRUE.equals(FriendListAdapter.getCheckedStates().get(uids[0]))));
		screen.findViewById(R.id.mChooseFriendBtn).performClick();
		assertTrue(Screens.idleUntil(screen::isFinishing));
		assertEquals(2, shadowOf(screen).getResultCode());
		assertEquals(3, server.members.size());
		// The invited friend's record must be appended after the two existing ones, so index 2
		// holds the second friend.
		assertEquals(uids[1], server.members.get(2).s("uid"));
	}
}
