/*
 * Robolectric test of the nearby-people filter. It opens the people page, taps the filter button
 * and opens the filter screen it started. It waits for the server-supplied tags, then picks a
 * gender, the first tag and a keyword, passes the result back by hand and checks the narrowed
 * names.
 */
package cn.garrora.zq.ui.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.near.NearPeopleFragmentTest;
import cn.garrora.zq.ui.MainActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 筛选附近的人：选性别、技能标签（来自服务器）和关键字，确定后附近的人按条件重新列出
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleFilterActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void filterNarrowsTheNearbyPeople() throws Exception {
		MainActivity main = NearPeopleFragmentTest.openPeoplePage(backend.server);
		// Before any filtering, the page lists Amy and Bob.
		assertEquals(Arrays.asList("Amy", "Bob"), NearPeopleFragmentTest.names(main));

		NearPeopleFragmentTest.near(main).getView().findViewById(R.id.titleRightBtn).performClick();
		// Idling the main looper lets the click's start of the filter be recorded.
		shadowOf(main.getMainLooper()).idle();
		// peek reads the started intent without removing it, keeping a copy for receiveResult
		// below.
		Intent filterIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		PeopleFilterActivity filter = Screens.next(main);
		ListView tags = (ListView) filter.findViewById(R.id.listView);
		// The tag rows come from the server, so the adapter appears only after that request.
		assertTrue(Screens.idleUntil(() -> tags.getAdapter() != null));
		// 性别选女，技能选第一类的第一个标签，关键字“打扫”
		ListAdapter rows = tags.getAdapter();
		// Row 0 holds the gender choice, and row 1 holds the grid of the first tag category.
		rows.getView(0, null, tags).findViewById(R.id.girlRadioButton).performClick();
		GridView grid = (GridView) rows.getView(1, null, tags).findViewById(R.id.filterGridView);
		TextView cleaning = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView);
		// The first tag in that grid is "保洁".
		assertEquals("保洁", cleaning.getText().toString());
		cleaning.performClick();
		((TextView) filter.findViewById(R.id.filterEditText)).setText("打扫");
		filter.findViewById(R.id.titleRightBtn).performClick();
		// The confirm button finishes the filter at once.
		assertTrue(filter.isFinishing());

		// Passes the filter's result code and intent to the main activity by hand.
		shadowOf(main).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// Only Amy matches all three conditions once the list reloads.
		assertTrue(Screens.idleUntil(() -> NearPeopleFragmentTest.names(main).equals(Arrays.asList("Amy"))));
	}
}
