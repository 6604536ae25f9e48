/*
 * Clears public broadcasts. Two broadcasts are posted for the logged-in user through the broadcast
 * helper, and the list screen must show them. Confirming the title button's dialog must then
 * remove both from the list and leave the SDK conversation with id "10001" with no messages.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.easemob.chat.EMChatManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 清空公益广播：点“清空”并确认，列表和 10001 的会话都清空
 */
@RunWith(RobolectricTestRunner.class)
public class PublicBroadcastingActivityClearTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void allBroadcastsAreCleared() throws Exception {
		String me = Screens.logIn(backend.server, "13800000073", "secret73");
		PublicBroadcastingActivityTest.broadcast(backend.server, me, "寻找走失老人");
		PublicBroadcastingActivityTest.broadcast(backend.server, me, "献血车周六到社区");
		PublicBroadcastingActivity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
				PublicBroadcastingActivity.class));
		// Waiting for the first text makes sure the list has loaded before the clear is triggered.
		assertTrue(Screens.idleUntil(() -> PublicBroadcastingActivityTest.shows(list, "寻找走失老人")));
		list.findViewById(R.id.titleRightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();

		// The list empties after the clear, so the test polls until the first text is gone and
		// then checks the second directly.
		assertTrue(Screens.idleUntil(() -> !PublicBroadcastingActivityTest.shows(list, "寻找走失老人")));
		assertFalse(PublicBroadcastingActivityTest.shows(list, "献血车周六到社区"));
		assertEquals(0, EMChatManager.getInstance().getConversation("10001").getAllMsgCount());
	}
}
