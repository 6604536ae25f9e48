/*
 * Drives MoreTabActivity for tag group "2", with 音乐 passed in as already clicked, and checks the
 * grid's order, its highlighting and its toggling against the application's own tag list. The test
 * takes the list object from ZQApplication before opening the screen, so its assertions rely on
 * the screen changing that same list in place. Clicks go to adapter views directly rather than
 * through the grid's item-click path.
 */
package cn.garrora.zq.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.sdk.bean.TagBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 更多标签：经 /api/tag 列出一个标签组的全部标签，已选的高亮；点一个加进“我的标签”，再点一次拿掉，完成后关闭
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void togglesMoreTagsOfAGroup() throws Exception {
		Screens.logInWithSdk(backend.server, "13900230007", "secret07");
		// Holds the list object itself; the size checks below only work if the screen mutates this
		// instance.
		List<TagBean> mine = ((ZQApplication) RuntimeEnvironment.getApplication()).getMyTagList();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreTabActivity.class);
		intent.putExtra("fid", "2");
		// Names in the "clicked" extra mark tags as already chosen, which is why position 1 (音乐)
		// is expected to be highlighted.
		intent.putStringArrayListExtra("clicked", new ArrayList<String>(Arrays.asList("音乐")));
		MoreTabActivity more = Screens.open(intent);
		GridView grid = (GridView) more.findViewById(R.id.lableGv);
		// Waits for the group's tags to load; exactly three are expected for group 2.
		assertTrue(Screens.idleUntil(() -> grid.getAdapter().getCount() == 3));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Passing a null convertView asks the adapter for a new row, so each read reflects the
			// adapter's current state.
			shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView)).getText().toString());
		}
		assertEquals(Arrays.asList("家教", "音乐", "外语"), shown);
		assertTrue(grid.getAdapter().getView(1, null, grid).isSelected());
		assertFalse(grid.getAdapter().getView(2, null, grid).isSelected());

		// After one click the app list holds only 外语, so the "clicked" extra only highlights 音乐
		// and never copies it into that list.
		grid.getAdapter().getView(2, null, grid).performClick();
		assertEquals(1, mine.size());
		assertEquals("外语", mine.get(0).getName());
		assertTrue(grid.getAdapter().getView(2, null, grid).isSelected());
		// A second click on the same tag removes it again and leaves the list empty.
		grid.getAdapter().getView(2, null, grid).performClick();
		assertTrue(mine.isEmpty());

		// The title's right button finishes the screen.
		more.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(more.isFinishing());
	}
}
