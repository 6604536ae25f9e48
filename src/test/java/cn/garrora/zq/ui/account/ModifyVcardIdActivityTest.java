/*
 * Tests changing the card id from the account screen. The edit screen must first show the current
 * id, read from the server record, in the form "(label:id)". Saving a new id finishes the screen
 * with a success toast and updates both zqcardid on the server record and the card stored on the
 * phone.
 */
package cn.garrora.zq.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.setting.AccountActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 修改 ZQ 号：在“帐号”页点“修改 ZQ 号”，页面显示现在的号；填新号保存后提示成功，服务器和本机名片都换成新号
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyVcardIdActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void newCardIdSaved() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900211009", "secret09");
		String old = backend.server.users.get(me).s("zqcardid");
		AccountActivity account = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		account.findViewById(R.id.updateVcardIdLayout).performClick();
		ModifyVcardIdActivity modify = Screens.next(account);
		TextView shown = (TextView) modify.findViewById(R.id.cardIdTextView);
		String label = "(" + modify.getString(R.string.zqiD) + ":" + old + ")";
		// The label is filled after the screen loads, so the test waits until its text equals the
		// built string instead of checking at once.
		assertTrue(Screens.idleUntil(() -> label.equals(shown.getText().toString())));

		((EditText) modify.findViewById(R.id.cardIdEditText)).setText("lin_0821");
		modify.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(modify.isFinishing());
		assertEquals(modify.getString(R.string.modify_id_cussess), ShadowToast.getTextOfLatestToast());
		assertEquals("lin_0821", backend.server.users.get(me).s("zqcardid"));
		assertEquals("lin_0821", MyCard.stored(me).getCardId());
	}
}
