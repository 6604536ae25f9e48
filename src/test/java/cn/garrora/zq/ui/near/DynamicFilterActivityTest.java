/*
 * Robolectric test that the near-post filter narrows the list on the main screen. It seeds three
 * posts and waits for them to be listed, then opens the filter from the intent the main screen
 * started. It picks a post type and a keyword, hands the result back by hand and checks which
 * posts remain.
 */
package cn.garrora.zq.ui.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.near.NearDynamicFragmentTest;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.publish.SendDynamicActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 筛选动态：在“附近”点筛选，选动态类型、输入关键字后确定，列表只列出符合条件的动态
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DynamicFilterActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void filterNarrowsTheNearList() throws Exception {
		// The first post differs from the other two in the last seed argument, and only the second
		// post contains the keyword. Exactly one post should pass both conditions.
		NearDynamicFragmentTest.seedPost(backend.server, "200001", "阿明", "教钢琴，一小时一百", 1, 0);
		NearDynamicFragmentTest.seedPost(backend.server, "200002", "小红", "找人修水管", 1, 1);
		NearDynamicFragmentTest.seedPost(backend.server, "200003", "老王", "找人搬家", 1, 1);
		Screens.logIn(backend.server, "13800000041", "secret41");
		Screens.locateAt(31.23, 121.47);
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(Screens.idleUntil(() -> NearDynamicFragmentTest.listed(main, "教钢琴")
				&& NearDynamicFragmentTest.listed(main, "找人搬家")));

		main.findViewById(R.id.titleRightBtn).performClick();
		// The condition is always true, so this only runs pending work; its result is not checked.
		Screens.idleUntil(() -> true);
		// The filter is started for a result. Robolectric only records the start, so the test
		// opens the filter itself from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The type passed in before any filter is chosen is "-1".
		assertEquals("-1", started.intent.getStringExtra("dtype"));
		DynamicFilterActivity filter = Screens.open(started.intent);
		SendDynamicActivityTest.clickText(filter, "服务需求");
		((EditText) filter.findViewById(R.id.filterEditText)).setText("水管");
		filter.findViewById(R.id.titleRightBtn).performClick();
		// The confirm button finishes the filter at once, with no waiting.
		assertTrue(filter.isFinishing());
		// Passes the filter's result code and intent to the main activity by hand, since the
		// result is not delivered on its own.
		shadowOf(main).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

		// The excluded post disappears only after the list reloads, so the test waits for that
		// before the other checks.
		assertTrue(Screens.idleUntil(() -> !NearDynamicFragmentTest.listed(main, "教钢琴")));
		assertTrue(NearDynamicFragmentTest.listed(main, "找人修水管"));
		assertFalse(NearDynamicFragmentTest.listed(main, "找人搬家"));
	}
}
