/*
 * Shows the card list for a logged-in user with one card already collected on the server. A
 * pull-to-refresh then picks up a newly collected card, and a contacts download adds a contact
 * row. Tapping the first card starts UserInfoDataActivity for that user, and the card page shows
 * his company and its bottom bar.
 */
package cn.garrora.zq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.vcard.UserInfoDataActivity;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 名片列表：显示我在服务器上收藏的名片，下拉刷新后新收藏的也在；点一张打开他的名片页
 */
@RunWith(RobolectricTestRunner.class)
public class VcardFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsRefreshesAndOpens() throws Exception {
		String ming = Screens.signUp(backend.server, "13900200031", "secret31", "nickname", "阿明", "company", "明记");
		String hong = Screens.signUp(backend.server, "13900200032", "secret32", "nickname", "小红");
		String me = Screens.logInWithSdk(backend.server, "13900200033", "secret33");
		// Collected on the server before the list opens, so the first load has one card.
		backend.server.chat.addCard(me, ming);

		VcardFragment fragment = VcardTab.open();
		FragmentActivity host = fragment.getActivity();
		PullToRefreshListView pull = fragment.getView().findViewById(R.id.vcardLv);
		ListView list = pull.getRefreshableView();
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 2)); // 列表头 + 阿明
		assertEquals("阿明", VcardTab.name(list, 1));

		backend.server.chat.addCard(me, hong);
		// The refresh must fetch 小红, who was collected after the first load.
		pull.doPullRefreshing(true, 0L);
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 3));
		assertEquals("小红", VcardTab.name(list, 2));
		// The server stores the contact list for me; the SDK download then copies it to the phone,
		// and the list grows to four rows.
		backend.server.chat.uploadContacts(me, List.of(Map.of("CID", "c1", "NAME", "明哥", "PHONE", "13900200034")), true);
		ZQXmppSDK.getInstance().downLoadContactsToLocal(true, null); // 通讯录助手里“下载”
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 4));
		// 明哥 now sits at position 2, ahead of 小红.
		assertEquals("明哥", VcardTab.name(list, 2));

		shadowOf(host).getNextStartedActivity(); // 第一次进来时的功能引导
		// getChildAt(1) is the on-screen child at index 1, which matches adapter position 1 while
		// the list is unscrolled.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(UserInfoDataActivity.class.getName(), open.getComponent().getClassName());
		// The UID extra carries 阿明's uid.
		assertEquals(ming, open.getStringExtra("UID"));
		UserInfoDataActivity card = Screens.open(open);
		assertEquals("明记", ((TextView) card.findViewById(R.id.companyTV)).getText().toString());
		// The bottom bar only shows once the card page has loaded.
		assertTrue(Screens.idleUntil(() -> card.findViewById(R.id.bottomLayout).isShown()));
	}
}
