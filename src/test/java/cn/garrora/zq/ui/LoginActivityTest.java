/*
 * Signs up an account on the test backend, logs in through the login screen and checks what login
 * sets up. This covers the stored UserAccount and its JSON info, the chat SDK's current user, and
 * the MainActivity intent with the LOGIN extra. It also checks the XMPP session's user id. logIn
 * only types and clicks, so the wrong-password test reuses it and each caller does its own
 * waiting.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.sdk.api.ZQXmppSDK;

import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 登录：手机号和密码正确时保存帐号、登录聊天和 XMPP 并进入主界面
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the login screen, types the phone and password and taps login. */
	public static LoginActivity logIn(String phone, String password) throws Exception {
		// A fresh login screen is opened on each call, so the returned activity is the one whose
		// later state callers inspect.
		LoginActivity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.userNameEdit)).setText(phone);
		((EditText) login.findViewById(R.id.pwdEdit)).setText(password);
		// Login completes after the click returns, so callers poll with idleUntil instead of
		// checking straight away.
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}

	@Test
	public void logInOpensMain() throws Exception {
		Screens.signUp(backend.server, "13900000021", "secret21");
		Screens.startedService(); // ZQService, which the app's start asks for
		LoginActivity login = logIn("13900000021", "secret21");
		// The login screen finishing is the signal that the login round trip is done.
		assertTrue(Screens.idleUntil(login::isFinishing));

		// The backend holds only the one account signed up above, so the first record is that
		// account.
		String uid = backend.server.users.values().iterator().next().s("uid");
		UserAccount account = UserAccount.getCurrent(app);
		assertTrue(UserAccount.isLoggedIn(app));
		assertEquals(uid, account.getUid());
		assertEquals("13900000021", account.getUserName());
		assertEquals(uid, new JSONObject(account.getJsonInfo()).getString("uid"));
		// The chat SDK's current user is compared with the account's third-party id, not with the
		// app uid.
		assertEquals(account.getThirdUid(), EMChatManager.getInstance().getCurrentUser());
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("LOGIN", false));
		// XMPP authentication can finish after the screen closes, so it gets its own wait.
		assertTrue(Screens.idleUntil(() -> ZQXmppSDK.getInstance().isAuthed()));
		assertEquals(uid, ZQXmppSDK.getInstance().getUserId());
	}
}
