/*
 * Robolectric tests for the system-cache settings screen. Each test seeds something to clear: a
 * received chat message, or a file in the cache directory. It then calls the screen's click
 * handler directly, confirms the dialog that appears, waits for the done toast and checks that the
 * data is gone.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.StoragePaths;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 系统缓存：确认后清空聊天记录（全部会话删除），确认后清空本地缓存（缓存目录里的文件删除）
 */
@RunWith(RobolectricTestRunner.class)
public class SystemCacheActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	private SystemCacheActivity open() throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), SystemCacheActivity.class));
	}

	/**
	 * Clicks the right-hand button of the most recently shown dialog, which these tests use as the
	 * confirm button. It has to run after the handler has shown that dialog.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
	}

	@Test
	public void clearChatRecords() throws Exception {
		String uid = Screens.logIn(backend.server, "13900000081", "secret81");
		// A message from another user creates one conversation. The later count of zero therefore
		// proves deletion rather than an empty start.
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceiveMessage("100009", uid, new TextMessageBody("你好")));
		assertEquals(1, EMChatManager.getInstance().getAllConversations().size());
		SystemCacheActivity cache = open();

		// Calls the handler directly. The cast gives the null literal the View type the handler
		// takes.
		cache.deleteChatMsgClick((View) null);
		confirm();
		String done = cache.getString(R.string.delete_msg_record);
		// The toast marks the end of the deletion, so the conversation count is checked only after
		// it appears.
		assertTrue(Screens.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, EMChatManager.getInstance().getAllConversations().size());
	}

	@Test
	public void clearLocalCache() throws Exception {
		File cached = new File(StoragePaths.cachePath, "picture.jpg");
		// mkdirs creates the cache directory if the test environment does not have it yet; the
		// three bytes only make the file non-empty.
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		SystemCacheActivity cache = open();

		cache.deleteLocalCacheClick((View) null);
		confirm();
		String done = cache.getString(R.string.delete_cache_record);
		assertTrue(Screens.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		// The file must be gone once the done toast has shown.
		assertFalse(cached.exists());
	}
}
