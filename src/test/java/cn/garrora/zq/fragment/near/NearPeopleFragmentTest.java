/*
 * Checks the Near people page: users whose card is open are listed by distance from the phone, and
 * tapping one opens their profile. openPeoplePage seeds three users, logs in, places the phone and
 * switches to the page, so other tests can start from the same state. near, peopleList and names
 * walk the main screen's fragments and then NearFragment's child fragments to read the list
 * through its adapter. names returns an empty list while the page is missing, which makes it safe
 * to poll.
 */
package cn.garrora.zq.fragment.near;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.NearFragment;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 附近的人：从服务器列出公开名片的人（按距离），点一行打开此人的资料
 */
@RunWith(RobolectricTestRunner.class)
public class NearPeopleFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Three users near the phone (Amy, Bob with public cards, Hidden without), the phone's location, a login, then
	 * the Near tab's people page as a user opens it; returns the main screen once the list holds rows.
	 */
	public static MainActivity openPeoplePage(ZQServer server) throws Exception {
		// Amy and Bob have isopencard 1, Hidden has 0 and must be left out.
		Screens.signUp(server, "13900000011", "pw", "nickname", "Amy", "gender", "0", "isopencard", 1, "lbslat", 31.21, "lbslng", 121.51,
				"taglist", "101|保洁", "introduction", "打扫卫生");
		Screens.signUp(server, "13900000012", "pw", "nickname", "Bob", "gender", "1", "isopencard", 1, "lbslat", 31.30, "lbslng", 121.60);
		Screens.signUp(server, "13900000013", "pw", "nickname", "Hidden", "gender", "0", "isopencard", 0, "lbslat", 31.20, "lbslng", 121.50);
		Application app = RuntimeEnvironment.getApplication();
		Screens.logIn(server, "13800000021", "secret21");
		// The phone sits exactly at Hidden's spot; Amy is 0.01° off in each axis and Bob 0.10°, so
		// Amy should list first.
		Screens.locateAt(31.20, 121.50);

		MainActivity main = Screens.open(new Intent(app, MainActivity.class));
		((ViewGroup) main.findViewById(R.id.nearIndicator)).getChildAt(1).performClick();
		// The result of idleUntil is ignored, so this returns even if the list is still empty and
		// callers assert on it.
		Screens.idleUntil(() -> names(main).size() > 0);
		return main;
	}

	public static NearFragment near(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearFragment) {
				return (NearFragment) f;
			}
		}
		// Fails the test at once rather than returning null when no Near page exists.
		throw new AssertionError("no near page");
	}

	public static ListView peopleList(MainActivity main) {
		// The people page is a child of NearFragment, not of the activity.
		for (Fragment f : near(main).getChildFragmentManager().getFragments()) {
			View page = f instanceof NearPeopleFragment ? f.getView() : null;
			if (page != null && page.findViewById(R.id.refreshView) != null) {
				return ((PullToRefreshListView) page.findViewById(R.id.refreshView)).getRefreshableView();
			}
		}
		return null;
	}

	/** The names the people page shows, top to bottom. */
	public static List<String> names(MainActivity main) {
		List<String> names = new ArrayList<String>();
		ListView list = peopleList(main);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Guards against a missing list or adapter so polls made before the page loads return an
		// empty list.
		for (int i = list == null ? 0 : list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.nameTextView)).getText().toString());
		}
		return names;
	}

	@Test
	public void listsNearbyPeopleAndOpensACard() throws Exception {
		MainActivity main = openPeoplePage(backend.server);
		// Hidden is absent and Amy, the nearer one, comes first.
		assertEquals(Arrays.asList("Amy", "Bob"), names(main));

		ListView list = peopleList(main);
		// Bob is the second data row, index 1 after the headers.
		int bob = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(bob, null, list), bob, 0);
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("Bob", backend.server.users.get(card.getStringExtra("subuid")).s("nickname"));
	}
}
