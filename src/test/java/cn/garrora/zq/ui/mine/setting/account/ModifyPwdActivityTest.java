/*
 * Robolectric test of changing the password. It checks that the account page shows the login phone
 * number, then opens the modify screen. It fills in the current password and the new one twice,
 * saves, waits for the screen to finish and checks the server record and the toast.
 */
package cn.garrora.zq.ui.mine.setting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.util.Md5Utils;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mine.setting.AccountActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 修改密码：在“帐号”页（显示登录手机号）点“修改密码”，输入当前密码和两遍新密码后保存，服务器上的密码换成新密码
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void changePassword() throws Exception {
		String uid = Screens.logIn(backend.server, "13900000051", "secret51");
		AccountActivity account = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		// The account page shows the phone number used to log in.
		assertEquals("13900000051", ((TextView) account.findViewById(R.id.showAccount)).getText().toString());
		account.findViewById(R.id.modifyPwdLayout).performClick();
		ModifyPwdActivity modify = Screens.next(account);

		((EditText) modify.findViewById(R.id.currentPwdEdit)).setText("secret51");
		((EditText) modify.findViewById(R.id.newPwdEdit)).setText("fresh51pwd");
		((EditText) modify.findViewById(R.id.confirmNewPwd)).setText("fresh51pwd");
		// The current password matches the one used at login, and both new-password fields agree.
		modify.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(modify::isFinishing));

		// The server keeps an MD5 hex digest, so the new password is hashed with the same helper
		// before comparing.
		assertEquals(Md5Utils.md5Hex("fresh51pwd"), backend.server.users.get(uid).s("pwd"));
		assertEquals(modify.getString(R.string.modify_pw_success), ShadowToast.getTextOfLatestToast());
	}
}
