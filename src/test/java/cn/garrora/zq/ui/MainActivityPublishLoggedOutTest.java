/*
 * Without logging in, tapping publish dynamic sends main to the login screen. After login,
 * LoginActivity starts an intent carrying LOGIN back to main. That intent is delivered with
 * newIntent, and main then starts WhatDynamicActivity, so the chosen publish action carries
 * through the login.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.publish.WhatDynamicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 没登录时发布动态：先去登录，登录后回到主界面接着去发动态
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPublishLoggedOutTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void loginComesFirstThenPublishing() throws Exception {
		// The account is only signed up, not logged in, so main starts logged out.
		Screens.signUp(backend.server, "13800000111", "secret111");
		// A controller is kept so that a later intent can be delivered to this same main instance
		// with newIntent.
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.publicTab).performClick();
		main.findViewById(R.id.publish_dynamic).performClick();

		LoginActivity login = Screens.next(main);
		((EditText) login.findViewById(R.id.userNameEdit)).setText("13800000111");
		((EditText) login.findViewById(R.id.pwdEdit)).setText("secret111");
		login.findViewById(R.id.loginBtn).performClick();
		// Two waits are needed: first the saved login state, then the login screen finishing.
		assertTrue(Screens.idleUntil(() -> UserAccount.isLoggedIn(main)));
		assertTrue(Screens.idleUntil(() -> login.isFinishing()));
		Intent back = shadowOf(login).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("LOGIN", false));
		// This delivers the LOGIN intent to the existing main, which is what makes it continue to
		// the publish intro.
		controller.newIntent(back);
		assertEquals(WhatDynamicActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
