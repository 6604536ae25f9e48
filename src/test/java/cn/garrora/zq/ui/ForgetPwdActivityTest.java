/*
 * Registers an account with a known password, opens the login screen and follows its
 * forget-password action into ForgetPwdActivity. After the phone number is entered and the
 * verification button pressed, the code the test server issued is typed in along with the new
 * password twice. Committing must finish the screen, store the new password's MD5 on the server
 * and show the success toast.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.garrora.util.Md5Utils;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 找回密码：在登录页点“忘记密码”，填手机号取短信验证码，输入两遍新密码后提交，服务器上的密码换成新密码
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		ZQServer server = backend.server;
		Screens.signUp(server, "13900000031", "old31pwd");
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
		login.forgetPwdClick(null);
		ForgetPwdActivity forget = Screens.next(login);

		((EditText) forget.findViewById(R.id.fphoneEdit)).setText("13900000031");
		forget.onVerifiBtnClick(forget.findViewById(R.id.fgetVerification));
		// smsCode is polled until it is non-null, so the code is typed in only after the server
		// has issued it.
		assertTrue(Screens.idleUntil(() -> server.smsCode("13900000031", 1) != null));
		((EditText) forget.findViewById(R.id.fverificationEdit)).setText(server.smsCode("13900000031", 1));
		((EditText) forget.findViewById(R.id.fnewpwd)).setText("new31pwd");
		((EditText) forget.findViewById(R.id.fconfirmnewPwd)).setText("new31pwd");
		forget.onCommitfpwd(null);
		// The screen finishing is the sign that the commit completed, so the server and toast
		// checks below come after it.
		assertTrue(Screens.idleUntil(forget::isFinishing));

		// The first user entry is taken as the reset account, which holds while this signup is the
		// only user on the server; its pwd must equal the MD5 hex of the new password.
		assertEquals(Md5Utils.md5Hex("new31pwd"), server.users.values().iterator().next().s("pwd"));
		assertEquals(forget.getString(R.string.str_password_sucess), ShadowToast.getTextOfLatestToast());
	}
}
