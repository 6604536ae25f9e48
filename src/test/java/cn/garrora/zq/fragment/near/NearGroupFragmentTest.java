/*
 * Checks the Near groups page: public groups are listed nearest first with a distance label, a
 * private one is left out, and tapping a row opens group details. The page sits inside the Near
 * pager, so find searches nested child fragment managers to reach it. Rows are read with
 * GroupFragmentTest's layout helpers after a poll.
 */
package cn.garrora.zq.fragment.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.fragment.mail.GroupFragmentTest;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mail.GroupDetailActivity;
import cn.garrora.zq.ui.mail.GroupDetailActivityTest;
import cn.garrora.zq.ui.mail.GroupTypeActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 附近的群：按手机所在位置列出附近的公开群（近的在前，带距离，私密群不列），点一个打开它的群资料
 */
@RunWith(RobolectricTestRunner.class)
public class NearGroupFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	private static NearGroupFragment find(List<Fragment> fragments) {
		for (Fragment f : fragments) {
			if (f instanceof NearGroupFragment) {
				return (NearGroupFragment) f;
			}
			// Recurses into each fragment's child manager because the groups page is nested under
			// another page; the null check skips empty slots in a fragment list.
			if (f != null && f.getChildFragmentManager().getFragments() != null) {
				NearGroupFragment found = find(f.getChildFragmentManager().getFragments());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void listsPublicGroupsNearbyNearestFirst() throws Exception {
		String owner = Screens.signUp(backend.server, "13900000051", "pw", "nickname", "老周");
		GroupTypeActivityTest.ossAndPlace(backend.server, 31.23, 121.47, "上海市", "上海市", "人民广场");
		Screens.logIn(backend.server, "13800000051", "secret51");
		// Group 801 is 0.01° of latitude north of the phone, 802 only 0.0001°, and 803 is marked
		// not public.
		GroupDetailActivityTest.group(backend.server, "801", "远一点的群", owner).set("lat", 31.24);
		GroupDetailActivityTest.group(backend.server, "802", "楼下的群", owner).set("lat", 31.2301);
		GroupDetailActivityTest.group(backend.server, "803", "私密的群", owner).set("public", 0);

		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		((ViewPager) main.findViewById(R.id.nearViewPager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		NearGroupFragment groups = find(main.getSupportFragmentManager().getFragments());
		ListView list = ((PullToRefreshListView) groups.getView().findViewById(R.id.refreshView)).getRefreshableView();
		// Waits for the farther group, then reads the nearer one from the same layout.
		View far = GroupFragmentTest.waitForRow(list, R.id.groupname, "远一点的群");
		View near = GroupFragmentTest.row(list, R.id.groupname, "楼下的群");

		// The nearer group must sit above the farther one.
		assertEquals(true, list.getPositionForView(near) < list.getPositionForView(far));
		// 0.01° of latitude is about 1.11 km; 0.0001° is about 11 m, which the list shows as
		// within 100 m.
		assertEquals("1.11公里", ((TextView) far.findViewById(R.id.groupdistance)).getText().toString());
		assertEquals("100米内", ((TextView) near.findViewById(R.id.groupdistance)).getText().toString());
		// The private group must have no row.
		assertNull(GroupFragmentTest.row(list, R.id.groupname, "私密的群"));
		list.performItemClick(far, list.getPositionForView(far), 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
		GroupBean group = (GroupBean) opened.getSerializableExtra("groupbean");
		assertEquals("801", group.getGroupId());
		// The bean handed to the details screen must carry id 801 and gstate 3.
		assertEquals(3, group.getGstate());
	}
}
