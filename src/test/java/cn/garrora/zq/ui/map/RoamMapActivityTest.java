/*
 * Checks place roaming, reached from the settings screen. A keyword search with no match gives a
 * not-found toast and an empty list, and "done" without a chosen place only shows a hint.
 * pickPlace pans the map to a point, taps it, waits until the lookup lists one place and selects
 * it. "done" then closes the screen and stores roaming with that point on the current account.
 */
package cn.garrora.zq.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.mine.SettingActivity;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 地点漫游：从设置页打开；按城市和关键字搜索，地址库没有这个地点时提示找不到（地图替身没有地址库）；没选地点时“完成”只提示先选地点；
 * 把地图移到一处点一下，得到所点的地点，选中它再点“完成”，帐号就漫游到这一点
 */
@RunWith(RobolectricTestRunner.class)
public class RoamMapActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Pans the map to the point and taps it, as a user would, then picks the one place that the lookup answers there. */
	public static void pickPlace(Activity map, double lat, double lng) throws InterruptedException {
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// The map is moved first so that the tap resolves at the given point.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
		mapView.performClick();
		ListView places = (ListView) map.findViewById(R.id.poiListView);
		// The lookup answers asynchronously; exactly one place must come back before position 0
		// can be selected.
		assertTrue(Screens.idleUntil(() -> places.getAdapter().getCount() == 1));
		// A null view and id 0 are enough for the list's item-click listener, which only needs
		// position 0.
		places.performItemClick(null, 0, 0);
	}

	@Test
	public void roamsToTheTappedPlace() throws Exception {
		Screens.logIn(backend.server, "13800000191", "secret191");
		Screens.locateAt(31.25, 121.45);
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity setting = Screens.open(new Intent(app, SettingActivity.class));
		setting.findViewById(R.id.placeRoamingLayout).performClick();
		RoamMapActivity roam = Screens.next(setting);

		((TextView) roam.findViewById(R.id.city)).setText("上海");
		((TextView) roam.findViewById(R.id.geocodekey)).setText("外滩");
		roam.findViewById(R.id.geocode).performClick();
		// The search answers asynchronously with this not-found toast text.
		assertTrue(Screens.idleUntil(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast())));
		ListView places = (ListView) roam.findViewById(R.id.poiListView);
		assertEquals(0, places.getAdapter().getCount());
		roam.findViewById(R.id.titleRightBtn).performClick();
		// Without a chosen place, "done" shows the roam_location hint and must leave the screen
		// open.
		assertEquals(roam.getString(R.string.roam_location), ShadowToast.getTextOfLatestToast());
		assertFalse(roam.isFinishing());

		// 用户点城市框：框得到焦点；Robolectric 的 Activity.getCurrentFocus() 只答它自己记下的视图
		View city = roam.findViewById(R.id.city);
		city.requestFocus();
		shadowOf(roam).setCurrentFocus(city);
		pickPlace(roam, 31.23, 121.47);
		roam.findViewById(R.id.titleRightBtn).performClick();
		// With a place selected, "done" finishes the screen at once, with no wait needed.
		assertTrue(roam.isFinishing());
		UserAccount account = UserAccount.getCurrent(app);
		assertTrue(account.isRoam());
		// The account stores coordinates as strings, so they are parsed back before being compared
		// with the tapped point's 31.23 and 121.47.
		assertEquals(31.23, Double.valueOf(account.getLatitude()), 1e-9);
		assertEquals(121.47, Double.valueOf(account.getLongitude()), 1e-9);
	}
}
