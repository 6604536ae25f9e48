/*
 * Opens TagSelectionActivity with an empty current tag set, taps five tags across three groups,
 * and checks that a sixth tap is refused with a toast while the fifth slot keeps its tag.
 * Completing sends the choice to the backend, whose stored taglist string holds id|name pairs in
 * tap order.
 */
package cn.garrora.zq.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.sdk.bean.VcardBean;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 选标签：从标签组里选五个，第六个被拒（提示最多五个）；完成后服务器上我的标签就是这五个，第一个在前
 */
@RunWith(RobolectricTestRunner.class)
public class TagSelectionActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** 点第 group 组的第 index 个标签 */
	private static void tap(ListView groups, int group, int index) {
		// Builds a fresh row for the group; each row hosts its own GridView of tags.
		View row = groups.getAdapter().getView(group, null, groups);
		GridView grid = (GridView) row.findViewById(R.id.tagGridView);
		// performItemClick fires the grid's item-click listener, which is where selection is
		// handled, unlike a click on the child view.
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, 0);
	}

	@Test
	public void choosesAtMostFive() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900230004", "secret04");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagSelectionActivity.class);
		Bundle list = new Bundle();
		VcardBean mine = new VcardBean();
		mine.setTagList(new ArrayList<TagBean>()); // 像“我的标签”那样带上我现有的（还没有）标签
		// The activity expects the VcardBean under key TAGS inside a Bundle, which travels as the
		// LIST extra.
		list.putSerializable("TAGS", mine);
		intent.putExtra("LIST", list);
		TagSelectionActivity selection = Screens.open(intent);
		ListView groups = (ListView) selection.findViewById(R.id.tagListView);
		// The group list may carry footer views, so three groups means a count of 3 plus the
		// footer count.
		assertTrue(Screens.idleUntil(() -> groups.getAdapter().getCount() == 3 + groups.getFooterViewsCount()));

		tap(groups, 0, 0);
		tap(groups, 0, 1);
		tap(groups, 1, 0);
		tap(groups, 1, 2);
		tap(groups, 2, 1);
		// Chosen tags fill slots tagTxt1 to tagTxt5 in tap order: group 0 item 0 (保洁) goes first
		// and group 2 item 1 (美容) goes fifth.
		assertEquals("保洁", ((TextView) selection.findViewById(R.id.tagTxt1)).getText().toString());
		assertEquals("美容", ((TextView) selection.findViewById(R.id.tagTxt5)).getText().toString());
		// A sixth tap would exceed five; the tag_selection_tip toast appears and slot five still
		// shows 美容.
		tap(groups, 2, 2);
		assertEquals(selection.getString(R.string.tag_selection_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("美容", ((TextView) selection.findViewById(R.id.tagTxt5)).getText().toString());

		selection.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(selection.isFinishing());
		// Tap order gives the ids: group 0 items 0 and 1 give 101 and 102, group 1 items 0 and 2
		// give 201 and 203, and group 2 item 1 gives 302.
		assertEquals("101|保洁,102|搬家,201|家教,203|外语,302|美容", backend.server.users.get(me).s("taglist"));
	}
}
