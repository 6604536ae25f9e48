/*
 * Reuses LoginActivityTest.logIn with a wrong password against a signed-up account. It expects a
 * message dialog with the refusal text, and no saved login or XMPP authentication. The login
 * screen must stay open, and no activity may be started.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.sdk.api.ZQXmppSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 登录时密码错误：提示“密码不正确”，不保存登录，XMPP 也不登录，不进入主界面
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityWrongPasswordTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Screens.signUp(backend.server, "13900000022", "secret22");
		// The service is started as in the successful login, so the password is the only
		// difference between the two tests.
		Screens.startedService();
		LoginActivity login = LoginActivityTest.logIn("13900000022", "wrong22");
		// 先出现的是登录中的等待框，要等的是消息框
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg) != null));
		// After the wait, the latest dialog is the message dialog the condition above matched, not
		// the progress dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("密码不正确", ((TextView) dialog.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg))
				.getText().toString());
		assertFalse(UserAccount.isLoggedIn(app));
		assertFalse(ZQXmppSDK.getInstance().isAuthed());
		// The screen stays open so the user can try again.
		assertFalse(login.isFinishing());
		// A null result means nothing was started, so main was not opened.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
