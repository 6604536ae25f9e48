/*
 * Checks that sending from the map picker produces a location message. A peer is registered, the
 * user logs in with the SDK and is placed at one position, and the picker opens for that peer. The
 * map is then moved to another point and tapped, and send is pressed. The server's recorded
 * messages must end with a location message from the user to the peer.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选位置发送：在地图上点一处，点“发送”，这一点（经度、纬度、地址）作为位置消息发给聊天的对方
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void tappedPointSent() throws Exception {
		String other = Screens.signUp(backend.server, "13900211016", "secret16");
		String me = Screens.logInWithSdk(backend.server, "13900211017", "secret17");
		// The phone's own position differs from the map point chosen below, so the sent
		// coordinates show whether the tapped point or the current location was used.
		Screens.locateAt(31.25, 121.45);
		SelectLocationActivity select = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class)
				.putExtra("toUser", other));

		MapView map = (MapView) select.findViewById(R.id.mapView);
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
		map.performClick();
		// The condition holds at once, so this runs the main looper a single time, letting the tap
		// finish before send is pressed.
		Screens.idleUntil(() -> true);
		select.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(select.isFinishing());
		List<Rec> sent = backend.server.chat.messages;
		assertTrue(Screens.idleUntil(() -> !sent.isEmpty()));
		Rec last = sent.get(sent.size() - 1);
		assertEquals(me, last.s("from"));
		assertEquals(other, last.s("to"));
		ZQMessage place = ZQMessage.fromString(last.s("body"));
		assertEquals(ZQMessage.MsgType.LOCATION, place.getType());
		// The body starts with the longitude and then the latitude of the map centre set above
		// (121.47, 31.23), followed by the address text the screen builds.
		assertEquals("121.47,31.23,31.23，121.47", place.getBody());
	}
}
