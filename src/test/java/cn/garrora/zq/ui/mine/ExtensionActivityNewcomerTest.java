/*
 * A logged-in user without the promoter flag opens the promotion screen, and its web view must
 * load the promotion-activity introduction page with the user's uid as the query parameter.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 推广：还不是推广员的人打开推广页时看到的是推广活动介绍
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionActivityNewcomerTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void nonPromoterSeesTheIntroduction() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000082", "secret82");
		ExtensionActivity extension = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ExtensionActivity.class));
		WebView web = (WebView) extension.findViewById(R.id.webview);
		// The page URL is loaded asynchronously, after the user's status is known, so the test
		// waits until a URL has been loaded.
		Screens.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://portal.example/web/html/generalize_activity.html?uid=" + uid, shadowOf(web).getLastLoadedUrl());
	}
}
