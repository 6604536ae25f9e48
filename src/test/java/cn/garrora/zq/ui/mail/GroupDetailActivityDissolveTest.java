/*
 * Checks that the owner can dissolve a group from the title's more menu. The first menu entry,
 * view id 101, must carry the dissolve text, and clicking it finishes the screen. Afterwards the
 * server has no group record and no member rows for the group, the chat manager no longer knows
 * the chat group, and the screen's result is RESULT_GROUP_UPDATED with the group id as an extra.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 群资料：群主从“更多”里解散群，服务器删掉群和成员，聊天服务里的群也没了，界面带回被删的群
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityDissolveTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void ownerDissolvesTheGroup() throws Exception {
		String member = Screens.signUp(backend.server, "13900000022", "pw", "nickname", "小林");
		String uid = Screens.logIn(backend.server, "13800000022", "secret22");
		// The logged-in uid is passed as owner, and the signed-up account is the only other
		// member.
		ZQServer.Rec group = GroupDetailActivityTest.group(backend.server, "502", "读书会", uid, member);
		// The chat group is registered first, so the null lookup below proves that dissolving
		// removed it.
		EMGroupManager.getInstance().onGroupJoined(new EMGroup("hx502", "读书会", uid, Arrays.asList(uid, member)));

		GroupDetailActivity detail = GroupDetailActivityTest.openDetail(group, 1);
		detail.findViewById(R.id.titleRightBtn).performClick();
		Screens.idleUntil(() -> detail.getWindow().getDecorView().findViewById(101) != null);
		TextView dissolve = (TextView) detail.getWindow().getDecorView().findViewById(101);
		assertEquals(detail.getString(R.string.mail_group_dissolved), dissolve.getText().toString());
		dissolve.performClick();
		// Finishing marks the end of the dissolve, so all server and chat checks come after it.
		Screens.idleUntil(detail::isFinishing);

		assertFalse(backend.server.groups.containsKey("502"));
		assertEquals(0, backend.server.members.stream().filter(m -> m.s("groupid").equals("502")).count());
		assertNull(EMGroupManager.getInstance().getGroup("hx502"));
		assertEquals(GroupDetailActivity.RESULT_GROUP_UPDATED, shadowOf(detail).getResultCode());
		assertEquals("502", shadowOf(detail).getResultIntent().getStringExtra("groupid"));
	}
}
