/*
 * Checks paging on the Near posts list. It seeds one more post than a page holds, opens the main
 * screen at the posts' location and scrolls to the end of the list. It then pulls up and expects
 * the oldest post to appear while the newest is still listed.
 */
package cn.garrora.zq.fragment.near;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 上拉加载更多：附近的动态多于一页（30 条）时，拉到底再上拉，列出下一页
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NearDynamicFragmentLoadMoreTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void pullUpLoadsNextPage() throws Exception {
		// 31 posts by one user, one more than the 30 on a page.
		for (int i = 1; i <= 31; i++) {
			NearDynamicFragmentTest.seedPost(backend.server, "200001", "阿明", "第" + i + "条动态", 1, 3);
		}
		Screens.locateAt(31.23, 121.47);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger works the screen
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// newest first: the first page holds the 31st to the 2nd
		assertTrue(Screens.idleUntil(() -> NearDynamicFragmentTest.listed(main, "第2条动态")));
		assertFalse(NearDynamicFragmentTest.listed(main, "第1条动态"));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.refreshView)).getRefreshableView();
		// scroll to the bottom of the list
		for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// false means an upward pull from the bottom.
		NearDynamicFragmentTest.pull(main, false);
		assertTrue(Screens.idleUntil(() -> NearDynamicFragmentTest.listed(main, "第1条动态")));
		// The newest post is still there, so the next page was added to the list rather than
		// replacing it.
		assertTrue(NearDynamicFragmentTest.listed(main, "第31条动态"));
	}
}
