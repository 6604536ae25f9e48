/*
 * Signs up a user whose server record has a fixed service address with coordinates, then opens the
 * service-address screen from the profile. The fixed switch must start on. Confirming at once must
 * show the address-required toast and keep the screen open, since no place has been picked here.
 * Turning the switch off and confirming must finish the screen and save the flag as 0 on the
 * server and "0" locally, while the stored address text stays.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

/**
 * 服务地址：固定地址开着却没选地点时不能确定；关掉固定地址后确定，服务器和本机改为不固定
 */
@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void fixedAddressIsTurnedOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = Screens.signUp(backend.server, "13800000101", "pw", "nickname", "老张");
		backend.server.users.get(uid).set("isfixaddress", 1, "serviceaddress", "朝阳门外大街 2 号", "lat", 39.92, "lng", 116.43);
		Screens.logIn(backend.server, "13800000101", "pw");
		MyProfileActivity profile = Screens.open(new Intent(app, MyProfileActivity.class));
		profile.findViewById(R.id.positionLayout).performClick();
		PositionActivity position = Screens.next(profile);
		assertTrue(position.fixAddressSwitch.isChecked());

		position.findViewById(R.id.titleRightBtn).performClick();
		// Even with an address saved on the server, confirming with the switch on is refused while
		// no place has been chosen on this screen.
		assertEquals(app.getString(R.string.service_address_sure), ShadowToast.getTextOfLatestToast());
		assertFalse(position.isFinishing());

		position.fixAddressSwitch.performClick();
		position.findViewById(R.id.titleRightBtn).performClick();
		// With the switch off no place is needed, so the confirm goes through and the save
		// finishes asynchronously.
		assertTrue(Screens.idleUntil(() -> position.isFinishing()));
		ZQServer.Rec user = backend.server.users.get(uid);
		assertEquals(0, user.i("isfixaddress"));
		// Turning the fixed flag off leaves the saved address text unchanged.
		assertEquals("朝阳门外大街 2 号", user.s("serviceaddress"));
		assertEquals("0", new JSONObject(UserAccount.getCurrent(app).getJsonInfo()).getString("isfixaddress"));
	}
}
