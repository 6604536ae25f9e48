/*
 * Publishes 22 requests for Amy at growing distances and checks the nearby list, logged in as a
 * second user. It covers nearest-first paging of 20 rows, loading the next page at the bottom, and
 * a pull-to-refresh that brings in a newer, closer request. It also runs a keyword search and
 * opens a detail screen whose title button starts a chat with the publisher.
 */
package cn.garrora.zq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.ChatActivity;
import cn.garrora.zq.ui.help.EditHelpActivity;
import cn.garrora.zq.ui.help.HelpScreens;
import cn.garrora.zq.widget.SettingButton;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 附近的求助：列出附近别人发的求助（近的在前），按关键字搜索，打开一条看详情并联系发布者
 */
@RunWith(RobolectricTestRunner.class)
public class NearHelpFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsSearchesAndOpensNearbyHelp() throws Exception {
		String amy = Screens.signUp(backend.server, "13900220001", "pw", "nickname", "Amy");
		// Request i sits i × 0.0005 degrees north of the base point, so 求助1 is nearest and 求助20
		// farthest of the twenty.
		for (int i = 1; i <= 20; i++) {
			HelpScreens.publish(backend.server, amy, "求助" + i, HelpScreens.LAT + i * 0.0005, HelpScreens.LNG);
		}
		// At 0.02 degrees north it is farther than all twenty, so it is the first row of page two.
		HelpScreens.publish(backend.server, amy, "帮忙搬冰箱", HelpScreens.LAT + 0.02, HelpScreens.LNG);
		// One full degree north, far beyond the rest; when page two is checked, the list has grown
		// by exactly one row, so this request is not among the rows shown.
		HelpScreens.publish(backend.server, amy, "远处的求助", HelpScreens.LAT + 1, HelpScreens.LNG);
		HelpScreens.logInHere(backend.server, "13900220002", "secret02");

		NearHelpFragment fragment = HelpScreens.nearHelp();
		PullToRefreshListView refresh = (PullToRefreshListView) fragment.getView().findViewById(R.id.helpLV);
		ListView list = refresh.getRefreshableView();
		// 第一页 20 条，近的在前
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).size() == 20));
		assertEquals("求助1", HelpScreens.titles(list).get(0));
		assertEquals("求助20", HelpScreens.titles(list).get(19));

		// 滚到底加载下一页
		list.setSelection(list.getCount() - 1);
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).size() == 21));
		assertEquals("帮忙搬冰箱", HelpScreens.titles(list).get(20));

		// 有人刚在身边发了求助，下拉刷新
		HelpScreens.publish(backend.server, amy, "找人遛狗", HelpScreens.LAT, HelpScreens.LNG + 0.0001);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The refresh reloads page one, so the list drops back to 20 rows with the new request on
		// top.
		HelpScreens.pull(refresh);
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).size() == 20 && HelpScreens.titles(list).get(0).equals("找人遛狗")));

		EditText search = (EditText) fragment.getView().findViewById(R.id.searchEdtTxt);
		search.setText("冰箱");
		fragment.getView().findViewById(R.id.searchBtn).performClick();
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).equals(Arrays.asList("帮忙搬冰箱"))));

		// Header views take the first positions, so the first data row sits at the header count.
		int first = list.getHeaderViewsCount();
		list.performItemClick(HelpScreens.row(list, first), first, 0);
		EditHelpActivity detail = Screens.next(fragment.getActivity());
		assertEquals("帮忙搬冰箱", ((SettingButton) detail.findViewById(R.id.contentSettingBtn)).getRightText());
		detail.findViewById(R.id.titleRightBtn).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed to the publisher's uid through the "userto" extra.
		assertEquals(amy, chat.getStringExtra("userto"));
	}
}
