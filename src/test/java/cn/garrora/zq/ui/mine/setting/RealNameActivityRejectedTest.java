/*
 * Tests a rejected real-name request. A pending request with an encrypted card number is seeded
 * for the logged-in user, and the server marks it not approved. Opening the screen must then show
 * a not-passed notice. Confirming that notice must clear the name and number, make the form
 * editable again, show the submit button instead of the in-audit one, and leave the user's ischeck
 * at 0.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 实名认证未通过：再打开时提示未通过，确认后清空姓名和号码，表单重新可填，可以再次提交审核
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameActivityRejectedTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void rejectedRequestCanBeFilledAgain() throws Exception {
		String uid = Screens.logIn(backend.server, "13900000111", "secret111");
		// The card number is stored encrypted with DesCipher, in the same form the submit test
		// reads back, and state starts at 0.
		backend.server.realNames.add(new ZQServer.Rec("uid", uid, "uname", "李四", "cardnumber",
				DesCipher.encrypt("110101199001011234"), "pica", "a.jpg", "picb", "b.jpg", "picc", "c.jpg", "state", 0));
		// Rejecting the request through the server's own method makes the screen find a rejected
		// request when it opens.
		backend.server.approveRealName(uid, false);

		RealNameActivity realName = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RealNameActivity.class));
		// The notice appears only after the screen loads the request, so the test waits until a
		// dialog exists and is showing.
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(realName.getString(R.string.not_pass_audit),
				((TextView) notice.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg)).getText().toString());
		notice.findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();

		EditText name = (EditText) realName.findViewById(R.id.trueNameEdit);
		EditText number = (EditText) realName.findViewById(R.id.idcardNumEdit);
		assertEquals("", name.getText().toString());
		assertEquals("", number.getText().toString());
		// After the notice both fields must be empty and enabled, and the face picture slot
		// clickable, so the form can be filled in again.
		assertTrue(name.isEnabled() && number.isEnabled());
		assertTrue(realName.findViewById(R.id.idCardFaceImg).isClickable());
		assertEquals(View.VISIBLE, realName.findViewById(R.id.auditBtn).getVisibility());
		assertEquals(View.GONE, realName.findViewById(R.id.inAuditBtn).getVisibility());
		// The rejection must leave ischeck at 0 on the server.
		assertEquals(0, backend.server.users.get(uid).i("ischeck"));
	}
}
