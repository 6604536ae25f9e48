/*
 * Opens AddressLocationActivity with coordinates passed as string extras and checks that the map
 * centres on them, not on the device location set by Screens.locateAt. Closing of the loading
 * dialog is taken as the sign that the device location has arrived.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 地址位置：带着一处的经纬度和地址打开，地图停在这一处；手机定位到了，加载框收起
 */
@RunWith(RobolectricTestRunner.class)
public class AddressLocationActivityTest {

	@Test
	public void showsThePlace() throws Exception {
		// The device location differs from the place, so the assertions can tell which of the two
		// the map centred on.
		Screens.locateAt(31.25, 121.45);
		AddressLocationActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddressLocationActivity.class)
				.putExtra("latitude", "31.23").putExtra("longitude", "121.47").putExtra("address", "人民广场"));
		assertTrue(Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

		LatLng center = center((MapView) screen.findViewById(R.id.mapView));
		// A tolerance of 1e-9 requires the string extras to parse back to these exact doubles.
		assertEquals(31.23, center.latitude, 1e-9);
		assertEquals(121.47, center.longitude, 1e-9);
	}

	/** 地图的中心：替身在 MapView 被点时按中心回调 onMapClick */
	public static LatLng center(MapView map) {
		// A one-element array lets the anonymous listener hand the point back to this method.
		LatLng[] center = new LatLng[1];
		map.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				center[0] = point;
			}

			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		// The click triggers onMapClick with the centre; if no callback runs, the method returns
		// null.
		map.performClick();
		return center[0];
	}
}
