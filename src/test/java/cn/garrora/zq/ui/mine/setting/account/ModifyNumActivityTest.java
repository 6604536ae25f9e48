/*
 * Robolectric test of changing the card id. It opens the account page, follows the modify entry
 * and replaces the prefilled id. It then saves with the title bar's right button and checks the
 * server record, the locally stored account JSON and the toast.
 */
package cn.garrora.zq.ui.mine.setting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.mine.setting.AccountActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 修改众圈号：在“帐号”页点“修改众圈号”，输入新号保存，服务器和本机帐号都记下小写的新号
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyNumActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void changeCardId() throws Exception {
		String uid = Screens.logIn(backend.server, "13900000061", "secret61");
		Application app = RuntimeEnvironment.getApplication();
		AccountActivity account = Screens.open(new Intent(app, AccountActivity.class));
		account.findViewById(R.id.modifyNumLayout).performClick();
		ModifyNumActivity modify = Screens.next(account);
		EditText cardId = (EditText) modify.findViewById(R.id.cardIdEdit);
		// The field starts out holding the id the server keeps for this user.
		assertEquals(backend.server.users.get(uid).s("zqcardid"), cardId.getText().toString());

		// Uses mixed case on purpose: "Hiker_61" must be stored as "hiker_61" both on the server
		// and locally.
		cardId.setText("Hiker_61");
		modify.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(modify::isFinishing));

		assertEquals("hiker_61", backend.server.users.get(uid).s("zqcardid"));
		// The local account keeps its info as a JSON string, so the saved id is read back out of
		// it.
		assertEquals("hiker_61", new JSONObject(UserAccount.getCurrent(app).getJsonInfo()).getString("zqcardid"));
		// The success toast is checked after the screen has finished.
		assertEquals(modify.getString(R.string.modifyNumSuccess), ShadowToast.getTextOfLatestToast());
	}
}
