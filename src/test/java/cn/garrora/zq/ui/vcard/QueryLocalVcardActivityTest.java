/*
 * Builds one backed-up contact and two collected cards, opens the vcard tab, and searches for 明 to
 * reach QueryLocalVcardActivity. The results list the contact before the card. A click on a card
 * opens it by UID, and a click on a contact opens an action sheet whose call entry dials the
 * number.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardFragment;
import cn.garrora.zq.fragment.VcardTab;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 名片列表的搜索栏按名字查本机存的名片和通讯录联系人：只列出名字里有这个字的；点名片打开它，点联系人弹出打电话、
 * 发短信、删除
 */
@RunWith(RobolectricTestRunner.class)
public class QueryLocalVcardActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void findsByName() throws Exception {
		String ming = Screens.signUp(backend.server, "13900200041", "secret41", "nickname", "阿明");
		String hong = Screens.signUp(backend.server, "13900200042", "secret42", "nickname", "小红");
		String me = Screens.signUp(backend.server, "13900200043", "secret43");
		// The single contact, 明哥, is on the server before login.
		backend.server.chat.uploadContacts(me, List.of(Map.of("CID", "c1", "NAME", "明哥", "PHONE", "13900200044")), true);
		Screens.logInWithSdk(backend.server, "13900200043", "secret43"); // 登录后通讯录的备份存到本机
		// The cards are added after login; the tab's three rows are the two cards plus the one
		// contact.
		backend.server.chat.addCard(me, ming);
		backend.server.chat.addCard(me, hong);

		VcardFragment tab = VcardTab.open();
		ListView cards = ((PullToRefreshListView) tab.getView().findViewById(R.id.vcardLv)).getRefreshableView();
		assertTrue(Screens.idleUntil(() -> cards.getAdapter().getCount() == 3));
		((EditText) tab.getView().findViewById(R.id.searchEdtTxt)).setText("明");
		// The search text 明 matches 明哥 and 阿明 but not 小红.
		tab.getView().findViewById(R.id.searchBtn).performClick();
		QueryLocalVcardActivity query = Screens.next(tab.getActivity());

		ListView found = query.findViewById(R.id.rssListView);
		// Two matches: the contact first, then the card.
		assertTrue(Screens.idleUntil(() -> found.getAdapter().getCount() == 2));
		assertEquals("明哥", VcardTab.name(found, 0));
		assertEquals("阿明", VcardTab.name(found, 1));

		// Position 1 is the card 阿明, whose UID rides on the started intent.
		found.performItemClick(null, 1, 0);
		assertEquals(ming, shadowOf(query).getNextStartedActivity().getStringExtra("UID"));
		found.performItemClick(null, 0, 0);
		// Idling the main looper lets the action sheet appear before its call entry is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		MyProfileActivityTest.tapSheet(query, R.string.call_telephone);
		// The call entry dials the contact's number as a tel: URI.
		assertEquals("tel:13900200044", shadowOf(query).getNextStartedActivity().getDataString());
	}
}
