/*
 * Covers the launch path and the main tabs. The first launch opens the splash, which is skipped,
 * while the server starts out unreachable. The backend is switched in and the data-center config
 * is polled until it arrives, then the welcome pager is walked to its start button and main opens
 * on NearFragment. A second launch reaches main directly. The tab test clicks four tabs and uses
 * shown to require exactly one visible fragment in mainContent of the expected class. The publish
 * tab opens the publish menu instead.
 */
package cn.garrora.zq.ui;

import static cn.garrora.zq.Screens.next;
import static cn.garrora.zq.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.fragment.MailFragment;
import cn.garrora.zq.fragment.MineFragment;
import cn.garrora.zq.fragment.NearFragment;
import cn.garrora.zq.fragment.NewsFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动：首次启动闪屏后进入三页引导，之后进入主界面；再次启动直接进入主界面的“附近”；主界面五个标签各自打开自己的页面
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * This is the launcher intent from the package manager, so the launch starts at the app's
	 * declared entry point.
	 */
	private static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * The main looper's clock is advanced by four seconds so that delayed work posted by the
	 * splash runs.
	 */
	private SplashActivity launch() throws Exception {
		SplashActivity splash = open(launchIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return splash;
	}

	@Test
	public void firstLaunchShowsWelcomeThenMain() throws Exception {
		System.setProperty("zq.server", "http://127.0.0.1:1"); // 起初连不上服务器：闪屏过后再取图片存储的配置
		AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
		config.setGuidePhoto("guide.png"); // 有引导图时点“跳过”：只进一次引导页
		// Long.MAX_VALUE keeps the guide photo's end time beyond any clock value.
		config.setGuideEndTime(Long.MAX_VALUE);
		new File(StoragePaths.imagePath).getParentFile().mkdirs();
		// An empty file is created at the image path, with its directories made first.
		new File(StoragePaths.imagePath).createNewFile();
		SplashActivity splash = open(launchIntent());
		splash.findViewById(R.id.skipTxt).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// A real pause is needed because idleFor advances only the looper clock and not background
		// threads.
		Thread.sleep(1000);
		System.setProperty("zq.server", backend.server.base());
		// The poll runs at most 100 rounds of 50 ms real sleep plus one looper second, about 5 s
		// of real time, until the data center is non-empty.
		for (int i = 0; i < 100 && config.getDataCenter().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// The data center is the backend's base URL followed by the oss path.
		assertEquals(backend.server.base() + "/oss/", config.getDataCenter());
		WelcomeActivity welcome = next(splash);
		// The splash started only the welcome screen and nothing after it.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.whatsnew_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages.
		pager.setCurrentItem(2);
		ArrayList<View> start = new ArrayList<View>();
		// The start button is found by its text, searching the whole window.
		welcome.getWindow().getDecorView().findViewsWithText(start, welcome.getString(R.string.lay_start_now),
				View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		MainActivity main = next(welcome);
		assertTrue(shown(main) instanceof NearFragment);

		// The second launch goes from the splash straight to main, with no welcome screen.
		MainActivity again = next(launch());
		assertTrue(shown(again) instanceof NearFragment);
	}

	@Test
	public void eachTabOpensItsPage() throws Exception {
		MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Tabs and expected fragment classes are paired by index, and the nearby tab is clicked
		// last after switching away from it.
		int[] tabs = { R.id.mailTab, R.id.newsTab, R.id.mineTab, R.id.nearByTab };
		Class<?>[] pages = { MailFragment.class, NewsFragment.class, MineFragment.class, NearFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Idling lets the fragment transaction commit before the visible fragment is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(pages[i], shown(main).getClass());
		}
		main.findViewById(R.id.publicTab).performClick();
		// The publish tab shows the publish menu and does not swap the fragment.
		assertEquals(View.VISIBLE, main.findViewById(R.id.publish_root).getVisibility());
	}

	/**
	 * Returns the single visible fragment in mainContent, or null if none is visible, and fails if
	 * two are visible.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Entries in the fragment list can be null, so they are skipped before checking
			// visibility and container id.
			if (f != null && f.isVisible() && f.getId() == R.id.mainContent) {
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}
}
