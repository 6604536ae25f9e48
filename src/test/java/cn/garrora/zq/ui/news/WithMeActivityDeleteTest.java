/*
 * Checks deleting one notice from the list of comments on my posts. Long-pressing the newest
 * notice and confirming removes it from both the list and the conversation with account 10002,
 * while the older notice stays. A second round pushes fifteen more notices, opens a fresh screen,
 * deletes the newest, and checks that the conversation's last message is then the one before it.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 删除一条与我相关的通知：长按并确认，这条从列表和 10002 的会话里删去，其余的还在
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WithMeActivityDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void longPressedNoticeIsDeleted() throws Exception {
		String me = Screens.logIn(backend.server, "13800000103", "secret103");
		String did = WithMeActivityTest.myPost(backend.server, me, "旧手机出售");
		WithMeActivityTest.commentOn(backend.server, me, did, "多少钱？");
		WithMeActivityTest.commentOn(backend.server, me, did, "还在吗？");
		WithMeActivity withMe = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WithMeActivity.class));
		// Waits for the newer notice, which is the one to be deleted.
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(withMe, "还在吗？")));
		ListView rows = WithMeActivityTest.list(withMe);
		// the newest, first after the list's pull header
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();

		// The deleted text must vanish while the older notice remains.
		assertTrue(Screens.idleUntil(() -> !SingleDisplayDynamicAtivityTest.shows(withMe, "还在吗？")));
		assertTrue(SingleDisplayDynamicAtivityTest.shows(withMe, "多少钱？"));
		// Two notices minus the deleted one leaves one message, and it must be the older one.
		assertEquals(1, EMChatManager.getInstance().getConversation("10002").getAllMsgCount());
		assertEquals("多少钱？", ((TextMessageBody) EMChatManager.getInstance().getConversation("10002").getLastMessage()
				.getBody()).getMessage());

		// Adds fifteen more notices numbered 1 to 15, so the conversation holds 16 messages before
		// the second deletion, and the newest is 第15条.
		for (int i = 1; i <= 15; i++) {
			WithMeActivityTest.commentOn(backend.server, me, did, "第" + i + "条");
		}
		// A new screen instance is opened so that it loads the larger conversation.
		WithMeActivity full = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WithMeActivity.class));
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(full, "第15条")));
		rows = WithMeActivityTest.list(full);
		// Child 1 is again the newest notice, which is now the fifteenth.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();
		// After the fifteenth is removed, the fourteenth must be the conversation's last message.
		assertEquals("第14条", ((TextMessageBody) EMChatManager.getInstance().getConversation("10002").getLastMessage()
				.getBody()).getMessage());
	}
}
