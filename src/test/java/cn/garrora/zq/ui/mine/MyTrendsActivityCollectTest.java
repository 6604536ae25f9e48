/*
 * Adds another user with one post, puts it in the logged-in user's collection on the server, and
 * opens the collection list from the personal screen. The one row must show the post's text.
 * Tapping its collect button and confirming the dialog must empty both the adapter and the
 * server's collection list while the post itself stays. The empty-list layout must then be
 * visible.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.photo.PhotoWallActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我的收藏：列出收藏的别人的动态，确认后取消收藏，服务器删去
 */
@RunWith(RobolectricTestRunner.class)
public class MyTrendsActivityCollectTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void collectionIsCancelled() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000062", "secret62");
		// The collected post belongs to a separate owner, so that user's record is added to the
		// server first.
		backend.server.users.put("900001", new ZQServer.Rec("uid", "900001", "nickname", "老王", "zqcardid", "laowang",
				"photo", "", "isvip", 0, "issign", 0, "ischeck", 0));
		MyTrendsActivityTest.post(backend.server, "900001", "5", "周末爬山");
		// The collection entry links the logged-in uid to post "5", the id used by the post call
		// above.
		backend.server.collections.add(new ZQServer.Rec("uid", uid, "did", "5", "ctime", ""));
		MyActivity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));
		mine.findViewById(R.id.my_activity_collect_layout).performClick();
		MyTrendsActivity trends = Screens.next(mine);
		ListView list = (ListView) trends.findViewById(R.id.my_dynamicListView);
		// Rows appear only after the list loads, so the test polls until exactly one child is laid
		// out.
		assertTrue(PhotoWallActivityTest.runUntil(() -> list.getChildCount() == 1));

		View row = list.getChildAt(0);
		assertTrue(((TextView) row.findViewById(R.id.pa_introductionTextView)).getText().toString().contains("周末爬山"));
		row.findViewById(R.id.activity_collect).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();

		// Cancelling finishes asynchronously, so the test polls until the adapter has no items
		// left.
		assertTrue(PhotoWallActivityTest.runUntil(() -> list.getAdapter().getCount() == 0));
		assertTrue(backend.server.collections.isEmpty());
		// Cancelling only removes the collection link; the post stays on the server.
		assertTrue(backend.server.dynamics.containsKey("5"));
		assertEquals(View.VISIBLE, trends.findViewById(R.id.my_activity_empter_layout).getVisibility());
	}
}
