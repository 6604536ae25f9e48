/*
 * Robolectric test that tapping the near page's banner opens its web page in the app. It seeds one
 * shareable banner and a post, opens the main screen, waits for the list and taps the current
 * banner. It then opens the started activity and checks the loaded URL, the title and the share
 * button.
 */
package cn.garrora.zq.ui.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.near.NearDynamicFragmentTest;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 打开活动网页：点“附近”顶上的活动图，在应用里打开活动的网页，标题为活动名，可分享的显示分享按钮
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NearDynamicManagerActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The first WebView under the view. */
	private static WebView webView(View view) {
		// Searches depth-first in child order, so the first WebView in layout order wins; returns
		// null when the tree has none.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void bannerOpensItsPage() throws Exception {
		// The page lives on the test server, so the loaded URL can be compared exactly.
		String page = backend.server.base() + "/web/html/activity.html";
		// A single banner with isshare set to 1, a title and a separate share URL.
		backend.server.topActivities.add(new ZQServer.Rec("id", "1", "title", "社区义卖", "pic", "banner.png", "url", page,
				"isshare", 1, "shareurl", page + "?share=1"));
		// The test waits for this post to be listed, so the near page has finished loading before
		// the banner is tapped.
		NearDynamicFragmentTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山", 1, 3);
		Screens.locateAt(31.23, 121.47);
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(Screens.idleUntil(() -> NearDynamicFragmentTest.listed(main, "周末一起爬山")));
		ViewPager banners = (ViewPager) main.findViewById(R.id.adViewPager);
		((View) banners.getAdapter().instantiateItem(banners, banners.getCurrentItem())).performClick();

		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NearDynamicManagerActivity.class.getName(), open.getComponent().getClassName());
		NearDynamicManagerActivity web = Screens.open(open);
		// Walks the window's view tree to find the WebView; the URL it last loaded must be the
		// banner's url, not the share URL.
		assertEquals(page, shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl());
		// The title bar shows the banner's title.
		assertEquals("社区义卖", ((TextView) web.findViewById(R.id.titleBarTitle)).getText().toString());
		// The share button is visible because isshare is 1, and it carries the share label.
		assertEquals(View.VISIBLE, web.findViewById(R.id.titleRightBtn).getVisibility());
		assertEquals(web.getString(R.string.wobbleShare), ((TextView) web.findViewById(R.id.titleRightBtn)).getText().toString());
	}
}
