/*
 * Exercises the pushed-help flow against the in-test backend. Another user publishes two requests
 * at the logged-in user's coordinates, after the logged-in user's record is marked with an open
 * card and a matching tag. The test then waits until the push list stored by UserInfoProvider
 * holds both requests and opens the recommend screen, which must show them newest first.
 * Collecting the second row joins that request on the server. A left swipe on the first row
 * reveals a delete button, which removes that request from both the list and the stored push list.
 */
package cn.garrora.zq.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.user.UserInfoProvider;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 推荐给我的求助：附近有人发了带我标签的求助，推送到我这里；在推荐列表里点“收藏”参加，再左滑删掉另一条
 */
@RunWith(RobolectricTestRunner.class)
public class RecomendHelpActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void collectsAndDeletesPushedHelp() throws Exception {
		String amy = Screens.signUp(backend.server, "13900220051", "pw", "nickname", "Amy");
		String me = HelpScreens.logInHere(backend.server, "13900220052", "secret52");
		synchronized (backend.server) {
			// The record is changed while holding the server's monitor. The fields make this user
			// match the requests below: card open, the same tag text, and the same coordinates as
			// the publications.
			backend.server.users.get(me).set("isopencard", 1, "taglist", "101|保洁", "lbslat", HelpScreens.LAT, "lbslng", HelpScreens.LNG);
		}
		String clean = HelpScreens.publish(backend.server, amy, "打扫卫生", HelpScreens.LAT, HelpScreens.LNG);
		HelpScreens.publish(backend.server, amy, "擦玻璃", HelpScreens.LAT, HelpScreens.LNG);
		Application app = RuntimeEnvironment.getApplication();
		// String.valueOf turns a not-yet-stored list into the text "null", so the condition stays
		// false until the push is saved instead of throwing.
		assertTrue(Screens.idleUntil(() -> String.valueOf(UserInfoProvider.getInstance(app).getPushHelpList()).contains("擦玻璃")));

		RecomendHelpActivity pushed = Screens.open(new Intent(app, RecomendHelpActivity.class));
		ListView list = (ListView) pushed.findViewById(R.id.helpListView);
		// The request published second is expected in row 0, so the later publication comes first.
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).equals(Arrays.asList("擦玻璃", "打扫卫生"))));
		// Row 1 is the cleaning request whose id is held in clean, so the server check below looks
		// for the user in that request.
		HelpScreens.row(list, 1).findViewById(R.id.collectionButton).performClick();
		assertTrue(HelpScreens.joined(backend.server, clean, me));

		// 左滑第一行，点出现的删除
		View row = list.getChildAt(0);
		// The swipe runs through the vertical middle of the first row, so every touch event lands
		// on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The four events form one gesture over 150 ms, moving left from x 300 to 200 to 50, a
		// total of 250 px.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y, 0));
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).equals(Arrays.asList("打扫卫生"))));
		// After the delete, the stored push list parses as a JSON array with exactly one entry
		// left.
		JSONArray stored = new JSONArray(UserInfoProvider.getInstance(app).getPushHelpList());
		assertEquals(1, stored.length());
		assertFalse(stored.toString().contains("擦玻璃"));
	}
}
