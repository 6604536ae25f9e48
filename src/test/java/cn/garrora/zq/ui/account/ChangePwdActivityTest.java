/*
 * Exercises the password change reached from the account screen. A wrong current password yields a
 * message dialog with the password-wrong text, keeps the screen open and leaves the server's
 * stored hash as it was. After the dialog is dismissed and the right current password is entered,
 * saving finishes the screen, toasts success, and the server holds the MD5 hex of the new
 * password.
 */
package cn.garrora.zq.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.util.Md5Utils;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.setting.AccountActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 修改密码（X）：在“帐号”页点“修改密码”，当前密码输错时提示密码不对、服务器上的密码不变；输对后保存，服务器上的密码换成新密码
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void wrongOldPasswordRefusedThenChanged() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900211001", "secret01");
		AccountActivity account = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		account.findViewById(R.id.updatePwdLayout).performClick();
		ChangePwdActivity change = Screens.next(account);

		((EditText) change.findViewById(R.id.currentPwdEditText)).setText("wrong001");
		((EditText) change.findViewById(R.id.newPwdEditText)).setText("fresh001");
		((EditText) change.findViewById(R.id.confirmPwdEditText)).setText("fresh001");
		change.findViewById(R.id.titleRightBtn).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(change.getString(R.string.password_no_right),
				((TextView) refused.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg)).getText().toString());
		assertFalse(change.isFinishing());
		// The server keeps passwords as MD5 hex, so the comparison is against the hash of the
		// original password, not its plain text.
		assertEquals(Md5Utils.md5Hex("secret01"), backend.server.users.get(me).s("pwd"));

		// Only the current-password field is retyped for the second try; the new and confirm
		// fields still hold the value typed before the refused attempt.
		refused.dismiss();
		((EditText) change.findViewById(R.id.currentPwdEditText)).setText("secret01");
		change.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(change.isFinishing());
		assertEquals(change.getString(R.string.modify_pw_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Md5Utils.md5Hex("fresh001"), backend.server.users.get(me).s("pwd"));
	}
}
