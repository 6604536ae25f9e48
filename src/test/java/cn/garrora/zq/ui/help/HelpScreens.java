/*
 * Shared setup and readers for the help tests. Login goes through the app, after which the phone
 * is placed at a fixed point and providers can be signed up near it. Help records and joins are
 * written and read straight on the fake server under its lock, so tests can set state before a
 * screen opens and check it afterwards. The rest drives or reads the pull-to-refresh lists and the
 * activities a screen started.
 */
package cn.garrora.zq.ui.help;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.fragment.NearHelpFragment;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** 求助各界面的测试共用：登录并定位、在服务器上发一条求助、读列表显示的标题 */
public final class HelpScreens {

	/**
	 * The fixed point for the user's location; providers are offset from it in latitude only.
	 */
	public static final double LAT = 31.20, LNG = 121.50;

	private HelpScreens() {
	}

	/** 经程序的登录界面登录（SDK 随之登录），再把手机放在 (LAT, LNG)；返回 uid */
	public static String logInHere(ZQServer server, String phone, String password) throws Exception {
		String me = Screens.logInWithSdk(server, phone, password);
		Screens.locateAt(LAT, LNG);
		return me;
	}

	/** 像主界面的标签页那样，把附近的求助放进主界面的内容区 */
	public static NearHelpFragment nearHelp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Screens.open(new Intent(app, MainActivity.class));
		// The fragment is built directly, and executePendingTransactions attaches it before the
		// method returns instead of waiting for the looper.
		NearHelpFragment fragment = new NearHelpFragment(main, (ZQApplication) app);
		main.getSupportFragmentManager().beginTransaction().add(R.id.mainContent, fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** 公开名片、带标签 tag（如 "101|保洁"）、在 (LAT + dLat, LNG) 的服务者；返回 uid */
	public static String provider(ZQServer server, String phone, String name, String tag, double dLat) throws Exception {
		// Sign-up extras are name and value pairs: isopencard 1 makes the card public, and lbslat
		// and lbslng set the stored position.
		return Screens.signUp(server, phone, "pw", "nickname", name, "isopencard", 1, "taglist", tag, "lbslat", LAT + dLat, "lbslng", LNG);
	}

	/** 用户 uid 在 (lat, lng) 发一条一天后结束、5 公里内可见、标签 101 的求助；返回 hid */
	public static String publish(ZQServer server, String uid, String title, double lat, double lng) {
		synchronized (server) {
			long now = System.currentTimeMillis();
			// The end is now plus 86400000 ms, one day later; 5000 is the 5 km visible distance.
			server.chat.addHelp(uid, title, String.valueOf(now), String.valueOf(now + 86400000L), lat, lng, "浦东大道1号", "101", 5000,
					1, title + "，详情面谈");
			String hid = null;
			// The hid returned is the last key in the help map's iteration order; with a single
			// help it is that help's id.
			for (String id : server.chat.helps.keySet()) hid = id;
			return hid;
		}
	}

	/** 服务器上 uid 参加了求助 hid */
	public static boolean joined(ZQServer server, String hid, String uid) {
		synchronized (server) {
			for (ZQServer.Rec j : server.chat.joins) {
				// Every join record is scanned under the same lock; a record matching both ids is
				// enough, so duplicate joins change nothing.
				if (j.s("hid").equals(hid) && j.s("uid").equals(uid)) return true;
			}
			return false;
		}
	}

	/** 列表各行显示的求助标题，自上而下 */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Header rows at the start and footer rows at the end are skipped, since the adapter
		// counts them: 1 header, 3 helps and 1 footer give positions 1 to 3. A null adapter yields
		// an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) row(list, i).findViewById(R.id.helpTitleTextView)).getText().toString());
		}
		return titles;
	}

	/** 手指在列表上往下拉（下拉刷新） */
	public static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from mid-height down by 200 density-independent pixels in two moves, 50 ms
		// apart.
		float from = view.getHeight() / 2f, to = from + 200 * view.getResources().getDisplayMetrics().density;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** 从 from 启动过的界面里取出第一个 cls 的意图（求助列表先会打开引导页） */
	public static Intent started(Activity from, Class<?> cls) {
		// Started intents are taken in order and used up; ones for other screens, such as the
		// guide page, are skipped, and running out throws.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		throw new AssertionError("no " + cls.getSimpleName() + " started");
	}

	/** 界面里 id 的下拉刷新列表 */
	public static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
