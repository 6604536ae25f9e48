/*
 * Seeds two posts by the logged-in user and opens "my posts" from the personal screen. The list
 * must show both, newer first, each with the approved-state text. Deleting the first row and
 * confirming must remove that post from the server and the adapter. Pressing back then sets the
 * result code and an intent whose "delete" extra lists the deleted id. The post helper is also
 * used by the collection test.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.photo.PhotoWallActivityTest;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我的动态：“我的发布”列出自己的动态和审核状态，确认后删掉一条，服务器删去，返回时告诉上一页
 */
@RunWith(RobolectricTestRunner.class)
public class MyTrendsActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Puts a post by the user on the server, as publishing it would. */
	static void post(ZQServer server, String uid, String did, String content) {
		// did and id carry the same value, so the id given here is the one the delete and result
		// checks use.
		server.dynamics.put(did, new ZQServer.Rec("did", did, "id", did, "uid", uid, "title", "", "content", content,
				"piclist", "", "dtype", 3, "issee", 1, "lat", 39.9, "lng", 116.4, "ctime", "2026-12-01 10:00:00",
				"viewcount", 0, "isrecommend", 0, "isradio", 0, "isfancy", 0, "state", 1));
	}

	@Test
	public void ownPostIsDeleted() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000061", "secret61");
		post(backend.server, uid, "1", "旧帖子");
		post(backend.server, uid, "2", "新帖子");
		MyActivity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyActivity.class));
		mine.findViewById(R.id.my_activity_release_layout).performClick();
		MyTrendsActivity trends = Screens.next(mine);
		ListView list = (ListView) trends.findViewById(R.id.my_dynamicListView);
		// childCount > 0 waits for rows to be laid out and the adapter count waits for both posts;
		// row 0 is read only after both are true.
		assertTrue(PhotoWallActivityTest.runUntil(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 2));

		View row = list.getChildAt(0);
		// Row 0 holds post "2", so the list puts the post added later first.
		assertTrue(((TextView) row.findViewById(R.id.pa_introductionTextView)).getText().toString().contains("新帖子"));
		assertEquals(trends.getString(R.string.mail_activity_auditing_succeed),
				((TextView) row.findViewById(R.id.activity_ischeck_state_text)).getText().toString());
		// Deleting asks for confirmation, so the dialog's right button must be pressed before
		// anything is removed.
		row.findViewById(R.id.activity_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();

		assertTrue(PhotoWallActivityTest.runUntil(() -> list.getAdapter().getCount() == 1));
		assertTrue(backend.server.dynamics.containsKey("1"));
		// Only post "2" is gone; post "1" stays and is the server's only post.
		assertEquals(1, backend.server.dynamics.size());
		trends.findViewById(R.id.titleBackBtn).performClick();
		// The result code and the list of deleted ids are what the screen that opened this one
		// receives on back.
		assertEquals(1380376, shadowOf(trends).getResultCode());
		// Only "2" was deleted, so the extra lists just that id.
		assertEquals(List.of("2"), shadowOf(trends).getResultIntent().getSerializableExtra("delete"));
	}
}
