/*
 * Checks that deleting one of my own posts from MyTrendsActivity removes it on the fake backend
 * and from the list, and shows the success toast. The post is added through the server endpoint
 * under the logged-in uid, then deleted through the row's delete button and the confirm dialog.
 * The row helper here is also used by the collection test.
 */
package cn.garrora.zq.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
 * 删除自己的动态：在“我的动态”里点删除并确认，服务器删去这条动态，列表里也不再有它
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityAdapterDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The row of the list at the position, bound as the list binds it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void ownPostIsDeleted() throws Exception {
		String me = Screens.logIn(backend.server, "13800000061", "secret61");
		// Posted under my uid, so the post is mine and the delete button applies to it.
		DynamicCommentActivityTest.call("userdynamic/adddynamic.jsp", "uid", me, "content", "旧手机出售", "piclist", "p.jpg",
				"dtype", "3", "issee", "1", "lat", "31.23", "lng", "121.47");
		// as the Mine tab's 我的动态 opens it
		MyTrendsActivity trends = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyTrendsActivity.class));
		ListView list = (ListView) trends.findViewById(R.id.my_dynamicListView);
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		row(list, 0).findViewById(R.id.activity_delete_btn).performClick();
		// The delete only goes through after the dialog's right button is clicked.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.msg_dialog_btn_right).performClick();

		// Waits for the server first and then for the list, because the list can only shrink after
		// the server has answered.
		assertTrue(Screens.idleUntil(() -> backend.server.dynamics.isEmpty()));
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 0));
		assertEquals(trends.getString(R.string.mail_delete_succeed), ShadowToast.getTextOfLatestToast());
	}
}
