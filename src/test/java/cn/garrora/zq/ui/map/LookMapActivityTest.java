/*
 * Opens the map screen from the service address on a user's card and checks the extras it
 * receives. The two navigation options then give a toast for each map app that is not installed.
 */
package cn.garrora.zq.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 看此人的服务地址：资料页的服务地址打开地图页（带地址和经纬度）；选导航时，没装百度或高德地图就提示
 */
@RunWith(RobolectricTestRunner.class)
public class LookMapActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void showsTheServicePlaceAndOffersNavigation() throws Exception {
		// The user is set up with a fixed service address and coordinates, which the card passes
		// on to the map screen.
		String amy = Screens.signUp(backend.server, "13900000091", "pw", "nickname", "Amy", "isfixaddress", 1,
				"serviceaddress", "人民路8号", "lat", 31.25, "lng", 121.45);
		Screens.logIn(backend.server, "13800000091", "secret91");
		// My own position is placed elsewhere, so the map must use the user's coordinates and not
		// mine.
		Screens.locateAt(31.20, 121.50);
		PersonalDetailsActivity card = PersonalDetailsActivityTest.openCard(amy);

		card.findViewById(R.id.service_address_layout).performClick();
		// Peek leaves the intent queued, so Screens.next below can still open the map screen from
		// it.
		Intent intent = shadowOf(card).peekNextStartedActivity();
		assertEquals("人民路8号", intent.getStringExtra(LookMapActivity.EXTRA_ADDRESS));
		assertEquals(31.25, intent.getDoubleExtra(LookMapActivity.EXTRA_LATITUDE, 0), 1e-9);
		assertEquals(121.45, intent.getDoubleExtra(LookMapActivity.EXTRA_LONGITUDE, 0), 1e-9);
		LookMapActivity map = Screens.next(card);

		// 点地址气泡弹出的两个导航选项
		map.onOtherButtonClick(null, 1);
		// Option 1 shows its toast right away, while option 0 is checked by polling, since its
		// toast may only appear after queued work runs.
		assertEquals(map.getString(R.string.nav_gaode_none), ShadowToast.getTextOfLatestToast());
		map.onOtherButtonClick(null, 0);
		assertTrue(Screens.idleUntil(() -> map.getString(R.string.nav_baidu_none).equals(ShadowToast.getTextOfLatestToast())));
	}
}
