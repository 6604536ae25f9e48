/*
 * Tests unblocking on the block list screen. Amy is registered and creates a group, then the
 * logged-in user gets one block record for Amy with type 0 and one for the group with type 1. The
 * list must show both by name, group first. Cancelling Amy's row and confirming must remove her
 * record from the server, leave only the group in the list and show the success toast.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 屏蔽名单：列出服务器上我屏蔽的人和群（显示名字），取消屏蔽一项确认后服务器删去该项，列表也去掉
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldingListActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Collects each row's nickname text in adapter order by building the row views through the
	 * adapter.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nicknameText)).getText().toString());
		}
		return names;
	}

	@Test
	public void unblocksAUser() throws Exception {
		ZQServer server = backend.server;
		String amy = Screens.signUp(server, "13900000151", "pw", "nickname", "Amy");
		// The group is created by Amy through the addzqgroup request, so it gets its id from the
		// server.
		Screens.read(server.base() + "/server/zqgroup/addzqgroup.jsp?uid=" + amy
				+ "&groupname=Hikers&descscription=walks&public=1&maxtype=2&lat=31.2&lng=121.5&location=park&grouppic=g.jpg");
		String group = server.groups.keySet().iterator().next();
		String me = Screens.logIn(server, "13800000151", "secret151");
		// The subuid holds either a user uid or a group id, and the type tells them apart: 0 for
		// Amy, 1 for the group.
		server.blocks.add(new ZQServer.Rec("uid", me, "subuid", amy, "type", 0));
		server.blocks.add(new ZQServer.Rec("uid", me, "subuid", group, "type", 1));

		ShieldingListActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ShieldingListActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.shieldingListView);
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 2));
		// The expected order is the group first and Amy second, although the block records were
		// added the other way round.
		assertEquals(Arrays.asList("Hikers", "Amy"), names(list));

		// Amy's row is at position 1, following the order checked above.
		View amyRow = list.getAdapter().getView(1, null, list);
		amyRow.findViewById(R.id.cancleBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();
		// The row disappears only after the server call returns, so the test waits for the count
		// to drop to 1.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals(1, server.blocks.size());
		// The one record left must be the group's, so only Amy's entry was deleted.
		assertEquals(group, server.blocks.get(0).s("subuid"));
		assertEquals(Arrays.asList("Hikers"), names(list));
		assertTrue(Screens.idleUntil(() -> screen.getString(R.string.cancle_success).equals(ShadowToast.getTextOfLatestToast())));
	}
}
