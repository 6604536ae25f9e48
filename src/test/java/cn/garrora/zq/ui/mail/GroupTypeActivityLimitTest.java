/*
 * Checks that choosing a private group is refused once the user already owns ZQServer.MAX_GROUPS
 * private groups. The test seeds that many records with public 0 and owner set to the user, clicks
 * the private option, and expects the limit toast and no started activity.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 建群：私密群已建满上限时，选私密群只提示，不进入下一步
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTypeActivityLimitTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void noMorePrivateGroupsOverTheLimit() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000012", "secret12");
		// Exactly MAX_GROUPS records are seeded, so the limit is reached but not passed.
		for (int i = 0; i < ZQServer.MAX_GROUPS; i++) {
			// Ids are "9" plus the loop index, so each is distinct: i = 0 gives id "90" and chat
			// id "hx0".
			String id = "9" + i;
			backend.server.groups.put(id, new ZQServer.Rec("id", id, "hxgroupid", "hx" + i, "groupname", "群" + i,
					"public", 0, "owner", uid));
		}
		GroupTypeActivity type = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GroupTypeActivity.class));
		type.findViewById(R.id.private_group_layout).performClick();
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您创建的私密群已达到上限", ShadowToast.getTextOfLatestToast());
		// No started activity shows the flow stopped at the toast instead of moving to the next
		// step.
		assertNull(shadowOf(type).getNextStartedActivity());
	}

}
