/*
 * Checks that the customer-service screen asks the server for agents by the phone's province and
 * city and shows only the matching agent. It also checks that tapping the agent opens a chat with
 * that agent, with a visible banner naming the agent as a service contact. Two agents are seeded
 * in different cities, and the phone is placed in the first city. The screen is built through an
 * ActivityController so the test can destroy it at the end and check that none of its broadcast
 * receivers stay registered.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.mail.GroupFragmentTest;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mail.GroupTypeActivityTest;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * 客服：按手机所在的省市向服务器取客服列表并显示，点一位客服进入和他的聊天，聊天页标明是客服
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsTheCitysServiceTeamAndChatsWithOne() throws Exception {
		// Two agents in different cities are seeded; only this one matches the place set below, so
		// the list must hold exactly one row.
		backend.server.customers.add(new ZQServer.Rec("area", "浙江省", "city", "杭州市", "introduction", "杭州的会员服务",
				"nickname", "小众客服", "photo", "", "thirduid", "kf1001"));
		backend.server.customers.add(new ZQServer.Rec("area", "上海市", "city", "上海市", "introduction", "上海的会员服务",
				"nickname", "上海客服", "photo", "", "thirduid", "kf2001"));
		Screens.logIn(backend.server, "13800000091", "secret91");
		// Uses the GroupTypeActivityTest helper to give the phone coordinates, a province and a
		// city that match the first agent.
		GroupTypeActivityTest.ossAndPlace(backend.server, 30.27, 120.15, "浙江省", "杭州市", "西湖边");
		// Advances the main looper by one second of simulated time before the screen is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 登录时的定位结束

		// setup drives the activity through creation to a resumed, visible state, and the
		// controller is kept so destroy can be called at the end.
		ActivityController<ServiceActivity> controller = Robolectric
				.buildActivity(ServiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)).setup();
		ServiceActivity service = controller.get();
		ListView list = (ListView) service.findViewById(R.id.list);
		// Waits for the row whose name view shows the agent's nickname; the same row's message
		// view must hold that agent's introduction.
		View row = GroupFragmentTest.waitForRow(list, R.id.name, "小众客服");
		assertEquals("杭州的会员服务", ((TextView) row.findViewById(R.id.message)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());

		// getPositionForView gives the row's adapter position, so the item listener receives the
		// right index.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent opened = shadowOf(service).getNextStartedActivity();
		// The chat is addressed by the agent's thirduid, not by the nickname.
		assertEquals("kf1001", opened.getStringExtra("userId"));
		ChatActivity chat = Screens.open(opened);
		java.util.ArrayList<View> banner = new java.util.ArrayList<View>();
		// The banner is found by the service string formatted with the agent's nickname, and its
		// first match must be visible.
		chat.getWindow().getDecorView().findViewsWithText(banner, chat.getString(R.string.ease_service_news, "小众客服"),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(View.VISIBLE, banner.get(0).getVisibility());

		controller.destroy(); // 离开客服页后不再收定位广播
		// After destroy, no registered receiver may be an inner class of ServiceActivity;
		// receivers of other classes, including top-level ones, pass this check.
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertNotEquals(ServiceActivity.class, registered.broadcastReceiver.getClass().getEnclosingClass());
		}
	}
}
