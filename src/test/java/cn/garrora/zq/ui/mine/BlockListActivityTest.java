/*
 * Checks the block list screen: a block row seeded on the server shows as one list row with the
 * blocked user's nickname. Its cancel button, confirmed in a dialog, removes the block on the
 * server and from the list. The empty view then shows and the list is hidden.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer.Rec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 黑名单（X）：列出我屏蔽的人的名字；点“取消屏蔽”并确认后，这人从列表里去掉、显示空列表，服务器上也不再屏蔽他
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void unblock() throws Exception {
		String other = Screens.signUp(backend.server, "13900211006", "secret06", "nickname", "老王");
		// This login goes through the SDK, unlike the plain logIn used in the card tests.
		String me = Screens.logInWithSdk(backend.server, "13900211007", "secret07");
		backend.server.blocks.add(new Rec("uid", me, "subuid", other, "type", 0));
		BlockListActivity blocks = Screens.open(new Intent(RuntimeEnvironment.getApplication(), BlockListActivity.class));
		ListView list = (ListView) blocks.findViewById(R.id.blcokListView);
		// Rows load asynchronously, so the test waits for exactly one before laying the list out.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		// A ListView creates its child rows only during layout, so the list is measured and laid
		// out at 480x800 before getChildAt(0) can return a row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		assertEquals("老王", ((TextView) row.findViewById(R.id.nicknameText)).getText().toString());

		row.findViewById(R.id.cancleBtn).performClick();
		// The dialog's confirm button comes from the support library's resources, not the app's R.
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		// The empty view turning visible shows that the server answered and the adapter was
		// refreshed.
		assertTrue(Screens.idleUntil(() -> blocks.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(backend.server.blocks.isEmpty());
	}
}
