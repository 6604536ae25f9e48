/*
 * Walks through publishing a help request. Two providers with tag 101 are signed up, one 0.001
 * degrees from the user's point and one a full degree away, and the user logs in at that point. On
 * the add screen, the time pickers and the 1 km distance item are set, and the location and tag
 * come back as faked activity results. Publishing without a title shows the title hint and sends
 * nothing. With a title, the server gets one help record, and the recommended-service screen that
 * follows lists only the near provider.
 */
package cn.garrora.zq.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.account.BDLocationActivity;
import cn.garrora.zq.ui.nearby.RecommServiceActivity;
import cn.garrora.zq.ui.tag.TagSelectionActivity;
import cn.garrora.zq.widget.ScrollerNumberView;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 发求助：在“我的求助”点加号，填标题、时间、地点、标签和可见距离后发布（没有标题不让发），随后列出推荐的附近服务者
 */
@RunWith(RobolectricTestRunner.class)
public class AddHelpActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void publishesAndShowsRecommendedServices() throws Exception {
		HelpScreens.provider(backend.server, "13900220011", "Bob", "101|保洁", 0.001);
		// Only the latitude differs: 0.001 degrees is about a hundred metres and 1 degree about
		// 111 km, so within 1 km just the first provider is listed.
		HelpScreens.provider(backend.server, "13900220012", "Far", "101|保洁", 1);
		String me = HelpScreens.logInHere(backend.server, "13900220013", "secret13");
		ActiveHelpActivity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ActiveHelpActivity.class));
		mine.findViewById(R.id.titleRightImgBtn).performClick();
		AddHelpActivity add = Screens.next(mine);

		add.findViewById(R.id.startTimeButton).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doneTextView)).performClick();
		add.findViewById(R.id.endTimeButton).performClick();
		Dialog end = ShadowDialog.getLatestDialog();
		((ScrollerNumberView) end.findViewById(R.id.yearPicker)).setDefault(1); // 明年
		end.findViewById(R.id.doneTextView).performClick();
		add.findViewById(R.id.distanceButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 1 km内
		add.findViewById(R.id.locationButton).performClick();
		// The location and tag screens never run; their launch intents are read from the shadow
		// and answered with receiveResult as those screens would answer.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(BDLocationActivity.class.getName(), pick.getComponent().getClassName());
		LocationBean here = new LocationBean();
		here.setLatitude(HelpScreens.LAT);
		here.setLongitude(HelpScreens.LNG);
		here.setAddress("浦东大道1号");
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("location", here));
		add.findViewById(R.id.tagButton).performClick();
		pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(TagSelectionActivity.class.getName(), pick.getComponent().getClassName());
		// The add screen must ask the tag picker for TYPE 2; the default of 1 makes a missing
		// extra fail.
		assertEquals(2, pick.getIntExtra("TYPE", 1));
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("tagName", "保洁").putExtra("tagId", "101"));

		// 没有标题：不发
		add.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(() -> add.getString(R.string.title_hint).equals(ShadowToast.getTextOfLatestToast())));
		// The server's help map is still empty, so the missing title stopped the request before it
		// was sent.
		assertTrue(backend.server.chat.helps.isEmpty());

		((EditText) add.findViewById(R.id.contentSettingBtn).findViewById(R.id.rightEdtView)).setText("打扫新房");
		add.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(add::isFinishing));
		Rec help = backend.server.chat.helps.values().iterator().next();
		assertEquals(me, help.s("UID"));
		assertEquals("打扫新房", help.s("TITLE"));
		assertEquals("101", help.s("TAG_ID"));
		// The 1 km item is stored as MAX_VISIBLE 1000, and the end time picked a year ahead must
		// lie after now.
		assertEquals(1000, help.i("MAX_VISIBLE"));
		assertEquals("浦东大道1号", help.s("ADDRESS"));
		assertTrue(Long.parseLong(help.s("END_TIME")) > System.currentTimeMillis());

		RecommServiceActivity recommended = Screens.next(add);
		ListView list = ((PullToRefreshListView) recommended.findViewById(R.id.serviceListView)).getRefreshableView();
		assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("Bob", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nameTextView)).getText().toString());
	}
}
