/*
 * Checks pull-to-refresh on the Near posts list. A second post is seeded after the first load and
 * must appear after an downward pull, next to the first one.
 */
package cn.garrora.zq.fragment.near;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 下拉刷新：附近有人新发了动态，下拉“附近”的列表后列出这条新动态
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NearDynamicFragmentRefreshTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void pullDownShowsNewPosts() throws Exception {
		NearDynamicFragmentTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山", 1, 3);
		Screens.locateAt(31.23, 121.47);
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(Screens.idleUntil(() -> NearDynamicFragmentTest.listed(main, "周末一起爬山")));
		// Seeded after the first load, so only a refresh can bring it into the list.
		NearDynamicFragmentTest.seedPost(backend.server, "200002", "小红", "谁有多余的帐篷", 1, 1);

		NearDynamicFragmentTest.pull(main, true);
		assertTrue(Screens.idleUntil(() -> NearDynamicFragmentTest.listed(main, "谁有多余的帐篷")));
		// The earlier post must remain after the refresh.
		assertTrue(NearDynamicFragmentTest.listed(main, "周末一起爬山"));
	}
}
