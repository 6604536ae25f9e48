/*
 * Checks that long-pressing one public broadcast and confirming the dialog removes only that
 * broadcast, both from the list on screen and from the chat conversation with account 10001. Two
 * broadcasts are pushed through the PublicBroadcastingActivityTest helpers before the screen
 * opens. The test waits for the newer one, deletes it, and then checks that the older one is still
 * shown and is the conversation's only message.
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
import org.robolectric.shadows.ShadowDialog;

/**
 * 删除一条公益广播：长按一条并确认，这条从列表和 10001 的会话里删去，其余的还在
 */
@RunWith(RobolectricTestRunner.class)
public class PublicBroadcastingActivityDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void longPressedBroadcastIsDeleted() throws Exception {
		String me = Screens.logIn(backend.server, "13800000072", "secret72");
		// The older broadcast is pushed first, so after the next call it sits below the newer one.
		PublicBroadcastingActivityTest.broadcast(backend.server, me, "寻找走失老人");
		PublicBroadcastingActivityTest.broadcast(backend.server, me, "献血车周六到社区");
		PublicBroadcastingActivity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
				PublicBroadcastingActivity.class));
		assertTrue(Screens.idleUntil(() -> PublicBroadcastingActivityTest.shows(list, "献血车周六到社区")));
		ListView rows = PublicBroadcastingActivityTest.list(list);
		// the newest, first after the list's pull header
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		// Clicking the dialog's right button confirms the deletion; the call fails here if no
		// dialog was shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();

		assertTrue(Screens.idleUntil(() -> !PublicBroadcastingActivityTest.shows(list, "献血车周六到社区")));
		assertTrue(PublicBroadcastingActivityTest.shows(list, "寻找走失老人"));
		// Two messages minus the deleted one leaves one, which shows the deletion reached the
		// conversation and not just the list.
		assertEquals(1, EMChatManager.getInstance().getConversation("10001").getAllMsgCount());
		assertEquals("寻找走失老人", ((TextMessageBody) EMChatManager.getInstance().getConversation("10001").getLastMessage()
				.getBody()).getMessage());
	}
}
