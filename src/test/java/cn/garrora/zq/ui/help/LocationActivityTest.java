/*
 * Checks that the location screen centers its map on the device position. The test plants a
 * location fix, opens the screen, waits until the map center's latitude equals the planted one,
 * and then compares the longitude.
 */
package cn.garrora.zq.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.vcard.AddressLocationActivityTest;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的位置：打开后要一次定位，地图移到手机所在处
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	@Test
	public void showsWhereIAm() throws Exception {
		// The fix is planted before the screen opens, so the single locate the screen performs on
		// start already sees these coordinates.
		Screens.locateAt(31.25, 121.45);
		LocationActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class));
		MapView map = (MapView) screen.findViewById(R.id.mapView);
		// Latitude is compared exactly because the map should receive the planted value unchanged.
		// Waiting on it first means the longitude check below reads a center that has already
		// moved.
		assertTrue(Screens.idleUntil(() -> AddressLocationActivityTest.center(map).latitude == 31.25));
		LatLng center = AddressLocationActivityTest.center(map);
		// The tolerance of 1e-9 allows only floating-point noise, not a different position.
		assertEquals(121.45, center.longitude, 1e-9);
	}
}
