/*
 * Checks the Mail tab's friends page end to end: it seeds a fake server with friends, opens the
 * main screen, reads the list rows and sidebar letters, then taps a row. The static helpers
 * openMail, friendsList and names are shared so other tests can reach the same page. friendsList
 * returns null until the page exists, which lets callers poll it through Screens.idleUntil. Row
 * text is read through the adapter, so the result does not depend on what is laid out on screen.
 */
package cn.garrora.zq.fragment.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivityTest;
import cn.garrora.zq.widget.SideBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 通讯录的好友页：从服务器列出好友（有备注显示备注），按拼音首字母排序并给侧栏字母，点一行打开此人的资料
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Opens the Mail tab of the main screen as a user taps it; returns the main screen. */
	public static MainActivity openMail() throws Exception {
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.mailTab).performClick();
		// Advances the main looper's clock by half a second so work posted with a delay after the
		// tab click runs before the screen is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return main;
	}

	/** The friends page's list (MailFragment hands its pages to the main screen's fragment manager). */
	static ListView friendsList(MainActivity main) {
		// Searches only the activity's top-level fragments and returns null while no
		// FriendsFragment has a view holding the list, so callers can poll until the page has
		// loaded.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			View page = f instanceof FriendsFragment ? f.getView() : null;
			if (page != null && page.findViewById(R.id.friends_list) != null) {
				return ((PullToRefreshListView) page.findViewById(R.id.friends_list)).getRefreshableView();
			}
		}
		return null;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Skips header and footer rows; each row view is built fresh through the adapter, so rows
		// scrolled off screen are read too.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.nameTextView)).getText().toString());
		}
		return names;
	}

	@Test
	public void listsFriendsByInitial() throws Exception {
		String me = Screens.logIn(backend.server, "13800000131", "secret131");
		for (String[] f : new String[][] { { "13900000131", "张三" }, { "13900000132", "Bob" }, { "13900000133", "Amy" } }) {
			PersonalDetailsActivityTest.befriend(backend.server, me, Screens.signUp(backend.server, f[0], "pw", "nickname", f[1]));
		}
		// Sets a note on the friendship record from me to Amy, so the list should show 小美 in place
		// of her nickname.
		backend.server.friends.stream().filter(f -> f.s("uid").equals(me) && backend.server.users.get(f.s("subuid")).s("nickname")
				.equals("Amy")).findFirst().get().set("note", "小美");

		MainActivity main = openMail();
		// Polls until the page exists and holds exactly the three friends.
		assertTrue(Screens.idleUntil(() -> friendsList(main) != null && names(friendsList(main)).size() == 3));
		ListView list = friendsList(main);
		// Sorted by initial: Bob (B), 小美 (xiao, X), 张三 (zhang, Z); under her nickname Amy would
		// have sorted first.
		assertEquals(Arrays.asList("Bob", "小美", "张三"), names(list));
		assertArrayEquals(new String[] { "B", "X", "Z" }, SideBar.letters);
		// A touch at y=100000 lies far below the sidebar's height, so it lands on the last letter.
		main.findViewById(R.id.friends_sidebar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100000, 0));
		assertEquals("Z", ((TextView) main.findViewById(R.id.friends_list_dialog)).getText().toString()); // 点一下最下面：选中 Z

		// 张三 is the third data row, index 2 after the header rows.
		int zhang = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getAdapter().getView(zhang, null, list), zhang, 0);
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalDetailsActivity.class.getName(), card.getComponent().getClassName());
		// The subuid extra must point at the friend whose row was tapped.
		assertEquals("张三", backend.server.users.get(card.getStringExtra("subuid")).s("nickname"));
	}
}
