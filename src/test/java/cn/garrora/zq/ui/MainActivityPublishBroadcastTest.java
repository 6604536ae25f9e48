/*
 * Logs in an account without real-name data and opens the broadcast entry twice from the publish
 * menu. On the first visit the intro shows its continue button. Tapping it only toasts the
 * check-required text and starts nothing. On the second visit continue is gone, and the check
 * button finishes the intro and opens RealNameActivity.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mine.setting.RealNameActivity;
import cn.garrora.zq.ui.publish.WhatBroadcast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 发布公益广播的入口：第一次先看“什么是公益广播”；没有实名认证的不能继续，只能去实名认证
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPublishBroadcastTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void uncheckedUserIsSentToRealNameCheck() throws Exception {
		// Only a phone and password are given, and the test relies on this account counting as
		// unchecked.
		Screens.logIn(backend.server, "13800000052", "secret52");
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The publish tab opens the publish menu, and the menu item is then clicked.
		main.findViewById(R.id.publicTab).performClick();
		main.findViewById(R.id.publish_broadcast).performClick();
		WhatBroadcast intro = Screens.next(main);
		assertEquals(View.VISIBLE, intro.findViewById(R.id.continueButton).getVisibility());
		intro.findViewById(R.id.continueButton).performClick();
		assertEquals(intro.getString(R.string.what_broadcast_need_check), ShadowToast.getTextOfLatestToast());
		// The refusal leaves the user on the intro without starting any screen.
		assertEquals(null, shadowOf(intro).getNextStartedActivity());

		main.findViewById(R.id.publicTab).performClick();
		main.findViewById(R.id.publish_broadcast).performClick();
		WhatBroadcast again = Screens.next(main);
		// On the second visit continue is hidden, leaving only the route to the real-name check.
		assertEquals(View.GONE, again.findViewById(R.id.continueButton).getVisibility());
		again.findViewById(R.id.checkButton).performClick();
		// The intro closes itself when it hands over to the check screen.
		assertTrue(again.isFinishing());
		assertEquals(RealNameActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
