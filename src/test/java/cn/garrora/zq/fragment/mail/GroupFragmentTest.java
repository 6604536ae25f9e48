package cn.garrora.zq.fragment.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mail.GroupDetailActivity;
import cn.garrora.zq.ui.mail.GroupDetailActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 通讯录的群组页：列出我建的群和我加入的群，点一个打开它的群资料
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Lays the list out and returns its row whose view of the id shows the text, or null. */
	public static View row(ListView list, int id, String text) {
		// Measures and lays out at a fixed 480×1600 because a ListView creates child views only
		// after layout; rows beyond that height are not children and are never matched.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Returns the whole row, not the matched TextView, so callers can read its other views or
		// click it.
		for (int i = 0; i < list.getChildCount(); i++) {
			View shown = list.getChildAt(i).findViewById(id);
			if (shown instanceof TextView && ((TextView) shown).getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Runs the main looper, its clock too, until the list shows a row with the text in the view of the id. */
	public static View waitForRow(ListView list, int id, String text) throws InterruptedException {
		// Each poll advances the clock by 100 ms so delayed posts run; the result of idleUntil is
		// ignored, so on timeout this returns null and the caller's assertions fail.
		Screens.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return row(list, id, text) != null;
		});
		return row(list, id, text);
	}

	@Test
	public void listsMyGroupsAndOpensOne() throws Exception {
		String owner = Screens.signUp(backend.server, "13900000041", "pw", "nickname", "老周");
		String uid = Screens.logIn(backend.server, "13800000041", "secret41");
		// Group 701 lists only the logged-in user, 702 the owner and the user, 703 only the owner;
		// the test expects 703 to be missing from the list.
		GroupDetailActivityTest.group(backend.server, "701", "读书会", uid);
		GroupDetailActivityTest.group(backend.server, "702", "周末徒步", owner, uid);
		GroupDetailActivityTest.group(backend.server, "703", "别人的群", owner);

		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.mailTab).performClick();
		// Idling after each click lets the tab's fragment attach before the next view lookup.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.velocity_frag2_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.grouplist)).getRefreshableView();
		waitForRow(list, R.id.groupname, "周末徒步");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 列表分成两组后再显示
		View joined = row(list, R.id.groupname, "周末徒步");

		// Section headers are rows whose grouplist_tilte shows the created or joined label; each
		// shows its group count in parentheses, one group each here.
		View created = row(list, R.id.grouplist_tilte, main.getString(R.string.mail_establich));
		assertEquals("(1)", ((TextView) created.findViewById(R.id.grouplist_tilte_num)).getText().toString());
		View others = row(list, R.id.grouplist_tilte, main.getString(R.string.mail_addgroup));
		assertEquals("(1)", ((TextView) others.findViewById(R.id.grouplist_tilte_num)).getText().toString());
		assertEquals(true, row(list, R.id.groupname, "读书会") != null);
		// Checks every laid-out row so that 别人的群 appears in none of them.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.groupname);
			assertEquals(false, name != null && name.getText().toString().equals("别人的群"));
		}
		// getPositionForView gives the adapter position, headers included, which performItemClick
		// expects.
		list.performItemClick(joined, list.getPositionForView(joined), 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
		GroupBean group = (GroupBean) opened.getSerializableExtra("groupbean");
		assertEquals("702", group.getGroupId());
		// The bean handed to the details screen must carry the group id and gstate 2 for this
		// joined group.
		assertEquals(2, group.getGstate());
	}
}
