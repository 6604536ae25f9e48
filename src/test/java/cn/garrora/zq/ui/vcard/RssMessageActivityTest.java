/*
 * Subscribes the user to one of two shops on the server, opens the subscription list from the
 * vcard tab, and collects from the row's button. Only the subscribed shop is expected in the list.
 * Collecting adds the shop to the server's cards and changes the button text to canncel_collect.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardFragment;
import cn.garrora.zq.fragment.VcardTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 名片列表的“订阅”行列出我订阅的人；在行上收藏一张，服务器上我收藏的名片里就有了
 */
@RunWith(RobolectricTestRunner.class)
public class RssMessageActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsAndCollects() throws Exception {
		String shop = Screens.signUp(backend.server, "13900200061", "secret61", "nickname", "花店");
		// A second user who isn't subscribed, so a count of one shows that only subscriptions are
		// listed.
		Screens.signUp(backend.server, "13900200062", "secret62", "nickname", "书店");
		String me = Screens.logInWithSdk(backend.server, "13900200063", "secret63");
		backend.server.chat.subscribe(me, shop, true);

		VcardFragment tab = VcardTab.open();
		tab.getView().findViewById(R.id.rssLayout).performClick();
		RssMessageActivity rss = Screens.next(tab.getActivity());
		ListView list = rss.findViewById(R.id.rssListView);
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		// The row is built once and its collect button clicked directly.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("花店", ((TextView) row.findViewById(R.id.nameTxt)).getText().toString());

		row.findViewById(R.id.collectBtn).performClick();
		assertTrue(Screens.idleUntil(() -> !backend.server.chat.cards(me).isEmpty()));
		assertEquals(shop, backend.server.chat.cards(me).get(0).s("UID"));
		// Rebuilds the row so that the button text reflects the adapter's current state.
		assertTrue(Screens.idleUntil(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.collectBtn))
				.getText().toString().equals(rss.getString(R.string.canncel_collect))));
	}
}
