/*
 * Checks the service-address flow of the location screen (location_type 0). After login, the main
 * screen is opened so that location starts, and the looper is advanced five seconds so the
 * device's position is reported; the screen's place list must then hold one entry. Picking a point
 * on the map and pressing the fixed button must store it both on the server user record and in the
 * card kept on the phone. The title's right button then closes the screen.
 */
package cn.garrora.zq.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.map.RoamMapActivityTest;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的服务地址（位置页，我的地址，登录后打开过主界面）：定位后列出所在的地点；在地图上点一处、选中它，打开“固定地址”，服务器和本机名片记下
 * 这一点为固定的服务地址；点“完成”保存并关闭
 */
@RunWith(RobolectricTestRunner.class)
public class BDLocationActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void tappedPlaceSavedAsServiceAddress() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900211015", "secret15");
		// 登录时还没定位到；主界面（附近）紧接着要定位，手机在定位客户端下一次扫描（5 秒）时报上位置
		Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Screens.locateAt(31.25, 121.45);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		BDLocationActivity map = Screens.open(new Intent(RuntimeEnvironment.getApplication(), BDLocationActivity.class)
				.putExtra("location_type", 0));
		ListView places = (ListView) map.findViewById(R.id.poiListView);
		assertTrue(Screens.idleUntil(() -> places.getAdapter().getCount() == 1));

		RoamMapActivityTest.pickPlace(map, 31.23, 121.47);
		map.findViewById(R.id.fixedButton).performClick();
		Rec user = backend.server.users.get(me);
		// The server write happens later, so the test waits until the flag turns "1" and only then
		// reads lat and lng from the same record.
		assertTrue(Screens.idleUntil(() -> "1".equals(user.s("isfixaddress"))));
		assertEquals(31.23, user.d("lat"), 1e-9);
		assertEquals(121.47, user.d("lng"), 1e-9);
		VcardBean stored = MyCard.stored(me);
		assertEquals("1", stored.getIsFixed());
		assertEquals(31.23, Double.parseDouble(stored.getLatitude()), 1e-9);

		map.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(map::isFinishing));
	}
}
