/*
 * Checks the Near posts page and holds helpers that the paging and refresh tests reuse. seedPost
 * writes a user into the fake server and publishes a post over HTTP. shows looks only at visible
 * views, while listed builds every adapter row. pull sends a synthetic finger drag to the
 * pull-to-refresh view. The test itself expects public posts near the phone to appear, with their
 * poster's nickname, and a post with issee 0 to stay hidden.
 */
package cn.garrora.zq.fragment.near;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 附近的动态：打开主界面的“附近”，定位后从服务器取来附近的人公开的动态并列出，不公开的不列
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NearDynamicFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Adds a user to the server's store and has it publish a post over HTTP. */
	public static void seedPost(ZQServer server, String uid, String nickname, String content, int issee, int dtype)
			throws Exception {
		// The user record is added only if absent, so later calls for the same uid keep the first
		// nickname.
		if (!server.users.containsKey(uid)) {
			server.users.put(uid, new ZQServer.Rec("uid", uid, "zqcardid", "zq" + uid, "nickname", nickname, "photo", "",
					"isvip", 0, "issign", 0, "ischeck", 0, "isopencard", 1, "zqmoney", 100, "lbslat", 0));
		}
		AjaxParams params = new AjaxParams();
		// A flat key/value array read in pairs; every post is placed at 31.23, 121.47, the point
		// where the tests put the phone.
		String[] kv = { "uid", uid, "content", content, "piclist", "p.jpg", "dtype", String.valueOf(dtype), "issee",
				String.valueOf(issee), "lat", "31.23", "lng", "121.47" };
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		JSONObject json = new JSONObject((String) new FinalHttp().getSync(
				"http://api.example/app_server/userdynamic/adddynamic.jsp", params));
		// Any reply whose error field is not 1 fails the test and shows the JSON.
		if (json.getInt("error") != 1) {
			throw new AssertionError(json);
		}
	}

	public static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches views whose text contains the given text, ignoring case, so a
		// longer text that contains it also counts.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// isShown needs the view and all its ancestors to be visible, so only rows actually on
			// screen count.
			if (v.isShown()) {
				return true;
			}
		}
		return false;
	}

	/** Whether a row of the Near list (shown or scrolled away) shows the text. */
	public static boolean listed(Activity activity, String text) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refreshView)).getRefreshableView();
		ArrayList<View> found = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh view for every adapter position, headers and footers included, so
			// rows scrolled away are searched too.
			list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		}
		return !found.isEmpty();
	}

	/** Pulls the list down from its top (down) or up from its bottom with a finger. */
	public static void pull(Activity activity, boolean down) {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.refreshView);
		long t = SystemClock.uptimeMillis();
		// The drag spans 200 dp converted to pixels and starts at mid-height; with density 1.0 and
		// a 1000 px view it goes from 500 to 700 down, or from 500 to 300 up.
		float from = view.getHeight() / 2f, to = from + (down ? 1 : -1) * 200 * activity.getResources().getDisplayMetrics().density;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Two move events, 50 ms apart, give the view a drag path in steps before the finger lifts
		// at t+150.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void nearbyPublicPostsAreListed() throws Exception {
		seedPost(backend.server, "200001", "阿明", "周末一起爬山", 1, 3);
		seedPost(backend.server, "200002", "小红", "教钢琴，一小时一百", 1, 0);
		// This post has issee 0 and must not be listed.
		seedPost(backend.server, "200003", "老王", "只给好友看的", 0, 3);
		Screens.locateAt(31.23, 121.47);
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

		assertTrue(Screens.idleUntil(() -> shows(main, "周末一起爬山") && shows(main, "教钢琴，一小时一百")));
		// The poster's nickname appears alongside the post.
		assertTrue(shows(main, "阿明"));
		assertFalse(shows(main, "只给好友看的"));
	}
}
