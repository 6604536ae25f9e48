/*
 * Opens the advertisement screen with a test-server page in the URL extra and checks that the web
 * view loaded exactly that URL. It then taps the title bar's back button and expects the screen to
 * finish and start MainActivity.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
 * 启动广告页：显示闪屏引导图所链的网页，点“返回”进入主界面
 */
@RunWith(RobolectricTestRunner.class)
public class AdvisementActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void showAdThenGoToMain() throws Exception {
		String url = backend.server.base() + "/ad/spring.html";
		AdvisementActivity ad = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AdvisementActivity.class)
				.putExtra("URL", url));
		// Robolectric's WebView shadow records the last loaded URL instead of fetching the page.
		assertEquals(url, shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());

		ad.findViewById(R.id.titleBackBtn).performClick();
		assertTrue(ad.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}
}
