/*
 * Lists providers with open cards and checks the order: my own card first, then the others nearest
 * first. It searches by tag and collects a provider, checking that the server records the card and
 * the row flag flips. It then opens her card page, whose position row shows her service address
 * and opens a map centred on her stored coordinates.
 */
package cn.garrora.zq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.NearServerBean;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.account.BDLocationActivity;
import cn.garrora.zq.ui.vcard.AddressLocationActivityTest;
import cn.garrora.zq.ui.vcard.UserInfoDataActivity;
import cn.garrora.zq.widget.SettingButton;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 附近的服务：公开名片的服务者近的在前、我自己的排第一；按标签搜索；收藏一位服务者（服务器记下这张名片）；
 * 点开她的名片，位置行是她的服务地址，点它地图停在那里
 */
@RunWith(RobolectricTestRunner.class)
public class NearServiceFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsSearchesAndCollects() throws Exception {
		ZQServer server = backend.server;
		// Amy: 0.01 degrees from the phone, tag 保洁, with a service address. Bob: about 0.1 degrees
		// away, tag 家教.
		String amy = Screens.signUp(server, "13900230011", "pw", "nickname", "Amy", "gender", "0", "isopencard", 1, "lbslat", 31.21,
				"lbslng", 121.51, "lbsaddress", "浦东南路 1 号", "taglist", "101|保洁");
		Screens.signUp(server, "13900230012", "pw", "nickname", "Bob", "gender", "1", "isopencard", 1, "lbslat", 31.30, "lbslng", 121.60,
				"taglist", "201|家教");
		String me = Screens.logInWithSdk(server, "13900230001", "secret01");
		// My location is farther from the phone than both others, so ranking me first shows that
		// my own card leads whatever the distance.
		server.users.get(me).set("nickname", "Me", "isopencard", 1, "lbslat", 32.0, "lbslng", 122.0);
		// The phone reports 31.20, 121.50, the point the distances are measured from.
		Screens.locateAt(31.20, 121.50);

		NearServiceHost host = NearServiceHost.open();
		assertEquals(Arrays.asList("Me", "Amy", "Bob"), NearServiceHost.names(host));

		((EditText) host.fragment.getView().findViewById(R.id.searchEdtTxt)).setText("保洁");
		host.fragment.getView().findViewById(R.id.searchBtn).performClick();
		assertTrue(Screens.idleUntil(() -> NearServiceHost.names(host).equals(Arrays.asList("Amy"))));

		ListView list = NearServiceHost.list(host);
		// After the search, the first data row (just past the headers) is Amy's.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.collectionButton).performClick();
		// The server keeps the collected card as a record with owner = me and uid = Amy.
		assertTrue(Screens.idleUntil(() -> server.chat.cards.stream().anyMatch(c -> c.s("owner").equals(me) && c.s("uid").equals(amy))));
		// The row's bean is updated in place, so the adapter item reads iscollection "1".
		assertTrue(Screens.idleUntil(() -> "1".equals(((NearServerBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getIscollection())));

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		UserInfoDataActivity card = Screens.next(host);
		SettingButton place = card.findViewById(R.id.positionSetBt);
		// The position row is filled from Amy's lbsaddress after her card loads.
		assertTrue(Screens.idleUntil(() -> place.getRightText().equals("浦东南路 1 号")));
		place.performClick();
		BDLocationActivity map = Screens.next(card);
		// The map centre must equal Amy's lbslat/lbslng to within 1e-9.
		LatLng center = AddressLocationActivityTest.center((MapView) map.findViewById(R.id.mapView));
		assertEquals(31.21, center.latitude, 1e-9);
		assertEquals(121.51, center.longitude, 1e-9);
	}
}
