/*
 * Drives the location picker opened with location_type 3 after an SDK login and a fixed device
 * location. Pressing the title's right button with nothing picked only shows the no-selection
 * toast and leaves the screen open. A place picked through the map helper is then handed back as a
 * LocationBean in the result intent, carrying its coordinates and an address built from them.
 */
package cn.garrora.zq.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.ui.map.RoamMapActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 选位置并返回（发求助时选地点）：没选地点点“确定”只提示先选；在地图上点一处、选中它再点“确定”，把这一点和地址交回
 */
@RunWith(RobolectricTestRunner.class)
public class BDLocationActivityPickTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void tappedPlaceReturned() throws Exception {
		Screens.logInWithSdk(backend.server, "13900211018", "secret18");
		Screens.locateAt(31.25, 121.45);
		BDLocationActivity map = Screens.open(new Intent(RuntimeEnvironment.getApplication(), BDLocationActivity.class)
				.putExtra("location_type", 3));
		map.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(map.getString(R.string.location_no_select), ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());

		RoamMapActivityTest.pickPlace(map, 31.23, 121.47);
		map.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		LocationBean picked = (LocationBean) shadowOf(map).getResultIntent().getSerializableExtra("location");
		assertEquals(31.23, picked.getLatitude(), 1e-9);
		assertEquals(121.47, picked.getLongitude(), 1e-9);
		// The address is the picked latitude and longitude joined by a full-width comma: 31.23 and
		// 121.47 give the string asserted here.
		assertEquals("31.23，121.47", picked.getAddress());
	}
}
