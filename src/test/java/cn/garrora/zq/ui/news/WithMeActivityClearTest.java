/*
 * Checks that the clear button on the notice list, once confirmed, empties both the visible list
 * and the chat conversation with account 10002. Two comment notices are pushed through the
 * WithMeActivityTest helpers before the screen opens.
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 清空与我相关：点“清空”并确认，列表和 10002 的会话都清空
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WithMeActivityClearTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void allNoticesAreCleared() throws Exception {
		String me = Screens.logIn(backend.server, "13800000104", "secret104");
		String did = WithMeActivityTest.myPost(backend.server, me, "旧手机出售");
		WithMeActivityTest.commentOn(backend.server, me, did, "多少钱？");
		WithMeActivityTest.commentOn(backend.server, me, did, "还在吗？");
		WithMeActivity withMe = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WithMeActivity.class));
		// Waits until the notices have loaded before clearing them.
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(withMe, "多少钱？")));
		// The title bar's right button is the clear action, and it opens a confirmation dialog.
		withMe.findViewById(R.id.titleRightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();

		assertTrue(Screens.idleUntil(() -> !SingleDisplayDynamicAtivityTest.shows(withMe, "多少钱？")));
		// The second notice is checked without waiting once the first one is gone.
		assertFalse(SingleDisplayDynamicAtivityTest.shows(withMe, "还在吗？"));
		// Zero messages shows that the conversation itself was emptied, not only the list.
		assertEquals(0, EMChatManager.getInstance().getConversation("10002").getAllMsgCount());
	}
}
