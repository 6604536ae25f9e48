/*
 * Runs the nearby-service filter from start to finish. Three providers with different gender and
 * tag values are registered on the test backend, and the unfiltered nearby list must show all
 * three. FilterActivity is then opened, the female button and the first hot tag are chosen, and
 * the confirm button finishes it. Its result intent is passed by hand to the host fragment, after
 * which only the one provider matching both choices may remain.
 */
package cn.garrora.zq.ui.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.NearServiceHost;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 筛选服务者：选性别“女”和热门标签“保洁”，完成后附近服务页只列出带这个标签的女服务者
 */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void filtersByGenderAndTag() throws Exception {
		// The three providers cover the cases. The first has gender "0" and tag 101|保洁, the second
		// has gender "1" and the same tag, and the third has gender "0" and tag 201|家教. Only the
		// first can pass both the gender and the tag filter chosen later.
		Screens.signUp(backend.server, "13900230021", "pw", "nickname", "Amy", "gender", "0", "isopencard", 1, "lbslat", 31.21,
				"lbslng", 121.51, "taglist", "101|保洁");
		Screens.signUp(backend.server, "13900230022", "pw", "nickname", "Bob", "gender", "1", "isopencard", 1, "lbslat", 31.22,
				"lbslng", 121.52, "taglist", "101|保洁");
		Screens.signUp(backend.server, "13900230023", "pw", "nickname", "Cat", "gender", "0", "isopencard", 1, "lbslat", 31.23,
				"lbslng", 121.53, "taglist", "201|家教");
		Screens.logInWithSdk(backend.server, "13900230002", "secret02");
		// The device is placed near all three providers' coordinates, so the unfiltered list must
		// hold all three in the asserted order.
		Screens.locateAt(31.20, 121.50);
		NearServiceHost host = NearServiceHost.open();
		assertEquals(Arrays.asList("Amy", "Bob", "Cat"), NearServiceHost.names(host));

		FilterActivity filter = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class));
		ListView groups = (ListView) filter.findViewById(R.id.filterListView);
		// The group list may fill after the activity opens. Waiting for exactly two rows past the
		// headers makes sure the hot-tag group exists before the loop scans it.
		assertTrue(Screens.idleUntil(() -> groups.getAdapter().getCount() == groups.getHeaderViewsCount() + 2));
		filter.findViewById(R.id.femalBtn).performClick();
		GridView hot = null;
		// Scans only non-header rows for the one titled R.string.hot_tag. If none matches, hot
		// stays null and the next statement throws.
		for (int i = groups.getHeaderViewsCount(); i < groups.getAdapter().getCount(); i++) {
			android.view.View row = groups.getAdapter().getView(i, null, groups);
			if (((TextView) row.findViewById(R.id.tagTxt)).getText().toString().equals(filter.getString(R.string.hot_tag))) {
				hot = (GridView) row.findViewById(R.id.tagGridView);
			}
		}
		assertEquals("保洁", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.textView)).getText().toString());
		// Clicks position 0 of the hot-tag grid, which is the 保洁 tag just asserted, so it is
		// selected alongside the female button.
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		filter.findViewById(R.id.titleRightBtn).performClick();

		assertTrue(filter.isFinishing());
		// The filter's result is read through Robolectric's shadow, because the host fragment did
		// not start this activity and receives nothing by itself.
		Intent result = shadowOf(filter).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		host.fragment.onActivityResult(1, Activity.RESULT_OK, result); // 宿主把筛选结果交给附近服务页
		assertTrue(Screens.idleUntil(() -> NearServiceHost.names(host).equals(Arrays.asList("Amy"))));
	}
}
