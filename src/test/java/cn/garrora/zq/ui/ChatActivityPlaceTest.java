/*
 * Pairs two accounts, fixes the device location at latitude 39.9 and longitude 116.4, and opens
 * the chat. The position tool opens BDLocationActivity; once its POI list has rows, the first is
 * chosen and the title's right button sends it. The LOCATION message body is split on commas, and
 * the picker must finish. Tapping the sent row must start a map intent that carries the same
 * longitude and the shown address.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.account.BDLocationActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 聊天发位置：在位置页选定我所在的地点并发送；对方收到“经度,纬度,地址”的位置消息，聊天列表显示这条位置的整个地址，点它在地图上看
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityPlaceTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sendsPickedPlace() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240005", "13900240006");
		Screens.locateAt(39.9, 116.4);
		ChatActivity chat = XmppChats.open(ids[1]);

		XmppChats.tapTool(chat, R.string.position);
		BDLocationActivity place = Screens.next(chat);
		ListView pois = (ListView) place.findViewById(R.id.poiListView);
		// The POI list is filled asynchronously, so its first row is tapped only after the adapter
		// reports at least one entry.
		assertTrue(Screens.idleUntil(() -> pois.getAdapter().getCount() > 0));
		pois.performItemClick(null, 0, 0);
		place.findViewById(R.id.titleRightBtn).performClick();

		List<Rec> sent = backend.server.chat.messages;
		assertTrue(Screens.idleUntil(() -> sent.size() == 1));
		ZQMessage message = ZQMessage.fromString(sent.get(0).s("body"));
		assertEquals(ZQMessage.MsgType.LOCATION, message.getType());
		String[] parts = message.getBody().split(",");
		// Longitude is parts[0] and latitude is parts[1], the reverse of the locateAt argument
		// order; both are compared within 1e-6 because they pass through text.
		assertEquals(116.4, Double.parseDouble(parts[0]), 1e-6);
		assertEquals(39.9, Double.parseDouble(parts[1]), 1e-6);
		assertTrue(place.isFinishing());
		// The shown address puts latitude first and uses a full-width comma, so it differs from
		// the body in both order and separator.
		assertTrue(XmppChats.showsText(chat, "39.9，116.4"));
		View row = XmppChats.list(chat).getChildAt(0).findViewById(R.id.content_right_info_root);
		row.performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		// The default 0 given to getIntExtra makes a missing extra fail the check against 1.
		assertEquals(1, map.getIntExtra("location_type", 0));
		assertEquals(parts[0], map.getStringExtra("longitude"));
		assertEquals("39.9，116.4", map.getStringExtra("address"));
	}
}
