/*
 * Opens registration from the login screen for a result and requests an SMS code. It fills the
 * code the backend issued, the password and the agreement checkbox, and submits. The backend must
 * then hold the account with an MD5 password, a success toast must show, and register must finish
 * with RESULT_OK. That result is handed back to login by hand, which fills in phone and password,
 * and a final tap logs in as the new account.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.garrora.util.Md5Utils;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册：在登录页点“注册”，填手机号取短信验证码，设密码并同意协议后注册，回到登录页已填好帐号密码，即可登录
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
		// The click handler is called directly; the null view argument is not used by this path.
		login.registerClick(null);
		ShadowActivity loginShadow = shadowOf(login);
		ShadowActivity.IntentForResult forResult = loginShadow.getNextStartedActivityForResult();
		// The same start is also queued as a plain started activity, and popping it keeps that
		// queue empty for later checks.
		loginShadow.getNextStartedActivity();
		RegisterActivity register = Screens.open(forResult.intent);

		((EditText) register.findViewById(R.id.userNameEdit)).setText("13900000011");
		register.findViewById(R.id.verificationClickTxt).performClick();
		ZQServer server = backend.server;
		// The code is issued asynchronously, so the test waits until the backend holds one for
		// this number.
		assertTrue(Screens.idleUntil(() -> server.smsCode("13900000011", 0) != null));
		((EditText) register.findViewById(R.id.verificationEdit)).setText(server.smsCode("13900000011", 0));
		((EditText) register.findViewById(R.id.pwdEdit)).setText("abc123");
		((EditText) register.findViewById(R.id.rePwdEdit)).setText("abc123");
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		register.submitClick(null);
		// Register finishes only once the server has accepted the submission.
		assertTrue(Screens.idleUntil(register::isFinishing));

		// The backend holds only this account, so the first record is the one just registered.
		ZQServer.Rec user = server.users.values().iterator().next();
		assertEquals("13900000011", user.s("uname"));
		// The stored password is the MD5 hex of the typed password, not the plain text.
		assertEquals(Md5Utils.md5Hex("abc123"), user.s("pwd"));
		assertEquals(register.getString(R.string.str_register_sucess), ShadowToast.getTextOfLatestToast());

		ShadowActivity registerShadow = shadowOf(register);
		assertEquals(Activity.RESULT_OK, registerShadow.getResultCode());
		// Robolectric does not route the result by itself, so it is passed to login here and fills
		// login's fields.
		loginShadow.receiveResult(forResult.intent, registerShadow.getResultCode(), registerShadow.getResultIntent());
		assertEquals("13900000011", ((EditText) login.findViewById(R.id.userNameEdit)).getText().toString());
		assertEquals("abc123", ((EditText) login.findViewById(R.id.pwdEdit)).getText().toString());
		login.findViewById(R.id.loginBtn).performClick();
		// Login uses the fields filled from the result, so success shows that the returned phone
		// and password are correct.
		assertTrue(Screens.idleUntil(() -> UserAccount.isLoggedIn(app)));
		assertEquals(user.s("uid"), UserAccount.getCurrent(app).getUid());
	}
}
