/*
 * Checks that cancelling a favourite from MyTrendsActivity's collection view deletes the
 * collection on the fake backend and drops the row, while the post itself stays. The post comes
 * from another user and is collected through a direct server call. The removal is then driven
 * through the row's collect button and the confirm dialog's right button.
 */
package cn.garrora.zq.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mine.MyTrendsActivity;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 取消收藏：在“我的收藏”里点取消收藏并确认，服务器删去这条收藏，列表里也不再有它
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityAdapterCollectionTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void collectionIsRemoved() throws Exception {
		// The post belongs to a different user (200001), so only the collection links it to the
		// logged-in user.
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山");
		String me = Screens.logIn(backend.server, "13800000062", "secret62");
		// Collected through the server endpoint rather than the screen, so the list opens with
		// exactly one row.
		DynamicCommentActivityTest.call("collection/addcollection.jsp", "uid", me, "did", did);
		// as the Mine tab's 我的收藏 opens it
		MyTrendsActivity trends = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyTrendsActivity.class)
				.putExtra("collect", "haha"));
		ListView list = (ListView) trends.findViewById(R.id.my_dynamicListView);
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		// The row comes from the adapter, built as the list would build it, so its click listeners
		// are wired even if the list has laid out no children.
		PersonalActivityAdapterDeleteTest.row(list, 0).findViewById(R.id.activity_collect).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.msg_dialog_btn_right).performClick();

		assertTrue(Screens.idleUntil(() -> backend.server.collections.isEmpty()));
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 0));
		assertEquals(trends.getString(R.string.mail_delete_collect_succeed), ShadowToast.getTextOfLatestToast());
		// Only the collection goes; the post stays in the server's dynamics map.
		assertEquals(1, backend.server.dynamics.size());
	}
}
