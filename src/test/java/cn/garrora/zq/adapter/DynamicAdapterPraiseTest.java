/*
 * Shares two helpers with the other adapter tests. nearList seeds one post on the server, logs in,
 * places the phone and opens MainActivity until the post's row shows; row finds the laid-out list
 * row that holds a text. The test reads the user's coins before praising, confirms the
 * first-praise dialog, then checks the server and the row.
 */
package cn.garrora.zq.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.fragment.near.NearDynamicFragmentTest;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 点赞：在“附近”的动态上点赞，首次点赞先确认，服务器记下这个赞并扣一个众圈币，这条动态显示“1个赞”
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DynamicAdapterPraiseTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The shown row of the Near list that shows the text. */
	static View row(MainActivity main, String text) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.refreshView)).getRefreshableView();
		// Only children the ListView has laid out are searched, so off-screen rows give null; the
		// tall screen qualifier gives the list room.
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Logs in, then opens the main screen on its Near list once the post shows. */
	static MainActivity nearList(ZQServer server, String phone, String content) throws Exception {
		NearDynamicFragmentTest.seedPost(server, "200001", "阿明", content, 1, 3);
		Screens.logIn(server, phone, "secret");
		// Comes after logIn, because the login asks for a location report that this one answers.
		Screens.locateAt(31.23, 121.47);
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Also waits out the first refresh, so later taps act on a settled list.
		assertTrue(Screens.idleUntil(() -> row(main, content) != null
				&& !((PullToRefreshListView) main.findViewById(R.id.refreshView)).isRefreshing()));
		return main;
	}

	@Test
	public void praiseIsConfirmedAndCounted() throws Exception {
		MainActivity main = nearList(backend.server, "13800000031", "周末一起爬山");
		String me = UserAccount.getCurrent(main).getUid();
		int coins = backend.server.users.get(me).i("zqmoney");
		row(main, "周末一起爬山").findViewById(R.id.praiseButton).performClick();
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.firstpraisetips),
				((TextView) first.findViewById(R.id.msg_dialog_detail_msg)).getText().toString());
		// Confirms the dialog, after which the praise request goes out.
		first.findViewById(R.id.msg_dialog_btn_right).performClick();

		assertTrue(Screens.idleUntil(() -> !backend.server.praises.isEmpty()));
		assertEquals(me, backend.server.praises.get(0).s("uid"));
		assertEquals(coins - ZQServer.PRAISE_COST, backend.server.users.get(me).i("zqmoney"));
		// Both lookups returning the same row shows the count is drawn inside the praised post's
		// row.
		assertTrue(Screens.idleUntil(() -> row(main, "1个赞") == row(main, "周末一起爬山")));
	}
}
