/*
 * Checks that the function guide opens only once. Two accounts with open cards are signed up near
 * the location set by locateAt, and a third account logs in. The first open of the near-service
 * host must start GuideFunctionActivity and already mark GuideConfig as shown. The guide shows two
 * callouts with the tag hint and the card hint, and a single touch finishes it. A second open of
 * the host starts nothing.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.commom.GuideConfig;
import cn.garrora.zq.fragment.NearServiceHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 功能引导：附近服务页第一次列出服务者时打开引导（按标签查找、点名片两处提示），点一下关闭，以后不再打开
 */
@RunWith(RobolectricTestRunner.class)
public class GuideFunctionActivityTest {

	/**
	 * Each test gets its own backend rule, and its server field is where the accounts below are
	 * created.
	 */
	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void showsTheServiceGuideOnce() throws Exception {
		// The trailing arguments come as name–value pairs, and both providers sit within a few
		// hundredths of a degree of the position given to locateAt.
		Screens.signUp(backend.server, "13900230031", "pw", "nickname", "Amy", "isopencard", 1, "lbslat", 31.21, "lbslng", 121.51);
		Screens.signUp(backend.server, "13900230032", "pw", "nickname", "Bob", "isopencard", 1, "lbslat", 31.22, "lbslng", 121.52);
		Screens.logInWithSdk(backend.server, "13900230008", "secret08");
		Screens.locateAt(31.20, 121.50);

		NearServiceHost host = NearServiceHost.open();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(GuideFunctionActivity.class.getName(), started.getComponent().getClassName());
		// The shown flag is already set when the guide is started, before the user has dismissed
		// it.
		assertTrue(GuideConfig.getInstance(host).isShown());
		GuideFunctionActivity guide = Screens.open(started);
		ViewGroup callouts = (ViewGroup) guide.findViewById(R.id.guideView);
		// There are exactly two callouts: child 0 carries the tag hint in its bottom-right title
		// and child 1 carries the card hint in its bottom-left title.
		assertEquals(2, callouts.getChildCount());
		assertEquals(guide.getString(R.string.guide_service_tag),
				((TextView) callouts.getChildAt(0).findViewById(R.id.titleBottomRightTxt)).getText().toString());
		assertEquals(guide.getString(R.string.guide_service_vcard),
				((TextView) callouts.getChildAt(1).findViewById(R.id.titleBottomLeftTxt)).getText().toString());

		// A single ACTION_DOWN at (10, 10) is all that is sent, and no ACTION_UP follows before
		// finishing is checked.
		long now = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(guide.isFinishing());

		NearServiceHost again = NearServiceHost.open();
		// A null result means the host started no activity, so the guide did not open a second
		// time.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
