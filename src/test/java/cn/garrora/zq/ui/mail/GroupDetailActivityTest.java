/*
 * Holds the shared group fixtures for the mail tests and one test of a member quitting. group
 * writes a group record and its member rows straight into the in-test server. detail wraps that
 * record as the GroupBean extra the detail screen reads. openDetail opens the screen and waits
 * until the face wall has children, which is the sign that the server data has loaded. The test
 * opens the more menu, clicks the quit entry (view id 101), and checks three things: only the
 * owner's member row remains, the chat group is gone, and the success toast is shown.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.server.ZQServer;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 群资料：成员从“更多”里退出群，服务器和聊天服务都不再有他
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** A public group on the server, as group creation leaves it, with the owner and the other members in it. */
	public static ZQServer.Rec group(ZQServer server, String id, String name, String owner, String... others) {
		// Every field but id, name and owner is fixed. The chat id is always "hx" plus the id, the
		// description is the name plus "的介绍", and public is 1. Callers rely on this: id "503"
		// gives chat id "hx503".
		ZQServer.Rec group = new ZQServer.Rec("id", id, "hxgroupid", "hx" + id, "groupname", name, "descscription",
				name + "的介绍", "grouppic", "", "public", 1, "maxtype", "2", "lat", 31.23, "lng", 121.47, "location", "人民广场",
				"owner", owner, "ctime", "2026-01-01 10:00:00");
		server.groups.put(id, group);
		// The owner always gets a member row first, so a group made with no others still has one
		// member.
		server.members.add(new ZQServer.Rec("groupid", id, "uid", owner));
		// Each extra uid adds one row, and repeated uids are not merged.
		for (String uid : others) {
			server.members.add(new ZQServer.Rec("groupid", id, "uid", uid));
		}
		return group;
	}

	/** The group as the group lists hand it to the detail screen, with the viewer's state (1 owner, 2 member, 3 outsider). */
	public static Intent detail(ZQServer.Rec group, int gstate) {
		GroupBean bean = new GroupBean();
		// The id must be numeric text, because Integer.parseInt throws NumberFormatException on
		// anything else.
		bean.setId(Integer.parseInt(group.s("id")));
		bean.setGroupId(group.s("id"));
		bean.setHxgroupid(group.s("hxgroupid"));
		bean.setName(group.s("groupname"));
		bean.setBrief(group.s("descscription"));
		bean.setFaceurl(group.s("grouppic"));
		bean.setGstate(gstate);
		return new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("groupbean", bean);
	}

	/** Opens the detail screen and waits for the server's group data and members. */
	public static GroupDetailActivity openDetail(ZQServer.Rec group, int gstate) throws Exception {
		GroupDetailActivity detail = Screens.open(detail(group, gstate));
		// Face wall children appear only after the member list has been applied, so a non-empty
		// wall means the server data is on screen.
		Screens.idleUntil(() -> ((android.view.ViewGroup) detail.findViewById(R.id.group_detail_face_wall)).getChildCount() > 0);
		return detail;
	}

	@Test
	public void memberQuitsTheGroup() throws Exception {
		String owner = Screens.signUp(backend.server, "13900000021", "pw", "nickname", "老周");
		String uid = Screens.logIn(backend.server, "13800000021", "secret21");
		ZQServer.Rec group = group(backend.server, "501", "周末徒步", owner, uid);
		// The chat group is registered, so the null lookup after quitting shows the quit left it.
		EMGroupManager.getInstance().onGroupJoined(new EMGroup("hx501", "周末徒步", owner, Arrays.asList(owner, uid)));

		GroupDetailActivity detail = openDetail(group, 2);
		assertEquals("周末徒步", ((TextView) detail.findViewById(R.id.group_detail_name)).getText().toString());
		detail.findViewById(R.id.titleRightBtn).performClick();
		Screens.idleUntil(() -> detail.getWindow().getDecorView().findViewById(101) != null);
		TextView quit = (TextView) detail.getWindow().getDecorView().findViewById(101);
		assertEquals(detail.getString(R.string.mail_group_quit), quit.getText().toString());
		quit.performClick();
		Screens.idleUntil(detail::isFinishing);

		// Exactly one row left, together with the next check that it belongs to the owner, proves
		// that only the quitting member was removed.
		assertEquals(1, backend.server.members.stream().filter(m -> m.s("groupid").equals("501")).count());
		assertEquals(owner, backend.server.members.stream().filter(m -> m.s("groupid").equals("501")).findFirst().get().s("uid"));
		assertNull(EMGroupManager.getInstance().getGroup("hx501"));
		assertEquals(detail.getString(R.string.mail_exit_group_succeed), ShadowToast.getTextOfLatestToast());
	}
}
