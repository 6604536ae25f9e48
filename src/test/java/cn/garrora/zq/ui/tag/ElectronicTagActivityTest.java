/*
 * Follows the electronic tag flow for a user logged in through the SDK. On ElectronicTagActivity,
 * a button labelled tag_selection opens TagSelectionActivity and finishes the intro screen. On the
 * selection screen the back key is reported as handled, and the tag groups load from the backend.
 * The test then chooses the first tag of the group at list position 1 and confirms. The server's
 * taglist must then read "201|家教" and MainActivity must be started.
 */
package cn.garrora.zq.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 电子标签：点按钮到选标签界面（返回键不起作用），选一个标签完成，服务器上我的标签就是它（主标签），然后进主界面
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicTagActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Depth-first search: a Button passed in directly is returned without a text check, but a
	 * Button found among a group's descendants counts only when its text equals tag_selection.
	 */
	private static Button button(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i));
			if (found != null && found.getText().toString().equals(view.getContext().getString(R.string.tag_selection))) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void choosesTheFirstTag() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900230005", "secret05");

		ElectronicTagActivity intro = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ElectronicTagActivity.class));
		button(intro.findViewById(R.id.main_layout)).performClick();
		assertTrue(intro.isFinishing());
		TagSelectionActivity selection = Screens.next(intro);
		// onKeyDown returning true means the activity reports the back key as handled.
		assertTrue(selection.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ListView groups = (ListView) selection.findViewById(R.id.tagListView);
		// The adapter count includes footer views, so the wait ends only once at least one real
		// group row has loaded.
		assertTrue(Screens.idleUntil(() -> groups.getAdapter().getCount() > groups.getFooterViewsCount()));
		// The grid inside the row at adapter position 1 supplies the tag that is chosen.
		GridView grid = (GridView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.tagGridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		selection.findViewById(R.id.titleRightBtn).performClick();

		// The stored taglist must be exactly "201|家教" after the first tag is chosen.
		assertEquals("201|家教", backend.server.users.get(me).s("taglist"));
		assertEquals(MainActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
		// The selection screen must both start MainActivity and finish itself.
		assertTrue(selection.isFinishing());
	}
}
