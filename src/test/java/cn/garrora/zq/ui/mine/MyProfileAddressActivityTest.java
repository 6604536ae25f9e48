/*
 * Covers the address editor opened from the profile screen's address row. The test types an
 * address, clicks the visibility box once and presses back. After the editor finishes, the server
 * record must hold the address with the open flag as the number 1. The cached account JSON must
 * hold the same address with the flag read as "1".
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.server.ZQServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的地址：填地址并公开，返回时保存到服务器和本机
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileAddressActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void savesTheAddressAndItsVisibility() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = Screens.logIn(backend.server, "13800000021", "secret21");
		MyProfileActivity profile = Screens.open(new Intent(app, MyProfileActivity.class));
		profile.findViewById(R.id.addressLayout).performClick();
		MyProfileAddressActivity editor = Screens.next(profile);
		((EditText) editor.findViewById(R.id.addressEdit)).setText("北京市朝阳区建国路 1 号");
		editor.findViewById(R.id.addressCheck).performClick();
		editor.findViewById(R.id.titleBackBtn).performClick();

		// The save runs after the back click returns, so the test waits for the editor to finish
		// before reading the server.
		assertTrue(Screens.idleUntil(() -> editor.isFinishing()));
		ZQServer.Rec user = backend.server.users.get(uid);
		assertEquals("北京市朝阳区建国路 1 号", user.s("address"));
		assertEquals(1, user.i("isopenaddress"));
		// The local copy is read again from the current account, so it shows what the editor wrote
		// back into it.
		JSONObject local = new JSONObject(UserAccount.getCurrent(app).getJsonInfo());
		assertEquals("北京市朝阳区建国路 1 号", local.getString("address"));
		assertEquals("1", local.getString("isopenaddress"));
	}
}
