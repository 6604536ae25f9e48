/*
 * Checks the help location picker after logging in at the shared test point. A click on the map
 * view picks the place at the map's centre, and confirming returns it in the result intent with
 * the test point's coordinates.
 */
package cn.garrora.zq.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.LocationBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选地点：地图移到我的位置，点地图选下那里，确定后带着这个地点返回
 */
@RunWith(RobolectricTestRunner.class)
public class HelpLocationActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void picksTheTappedPlace() throws Exception {
		HelpScreens.logInHere(backend.server, "13900220061", "secret61");
		HelpLocationActivity map = Screens.open(new Intent(RuntimeEnvironment.getApplication(), HelpLocationActivity.class));
		map.findViewById(R.id.mapView).performClick(); // 点在地图中心，即我的位置
		// Idling lets the map handle the click before confirming; the coordinates are compared
		// within 1e-6 since a point taken from the screen need not match exactly.
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.titleRightBtn).performClick();

		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		LocationBean picked = (LocationBean) shadowOf(map).getResultIntent().getSerializableExtra("location");
		assertEquals(HelpScreens.LAT, picked.getLatitude(), 1e-6);
		assertEquals(HelpScreens.LNG, picked.getLongitude(), 1e-6);
	}
}
