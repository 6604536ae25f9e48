/*
 * Seeds local data and then runs both clearing actions on SysCacheActivity. A chat message from a
 * second user is sent through the backend's chat, and the test waits until the SDK's local record
 * for that peer holds it. Two small files are written into the image loader's disk cache and into
 * the zq folder under the store path. Clearing chats must leave no local message records and no
 * conversations; clearing the cache must delete both files. Each action is confirmed in its dialog
 * and waited on through its success toast.
 */
package cn.garrora.zq.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;

import com.dalvitec.support.util.YiFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 缓存清理（X）：确认清空聊天记录后，本机的聊天记录和会话都没有了；确认清空本地缓存后，缓存的图片和下载的媒体文件删掉
 */
@RunWith(RobolectricTestRunner.class)
public class SysCacheActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Closes the cursor after reading its count, so callers can pass a query result inline.
	 */
	private static int count(Cursor cursor) {
		try (Cursor c = cursor) {
			return c.getCount();
		}
	}

	/** Clicks the row that shows the text. */
	private static void clickRow(Activity screen, int text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	private static void confirmAndWait(int doneText) throws InterruptedException {
		// The dialog's right button confirms the clearing action.
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		String done = RuntimeEnvironment.getApplication().getString(doneText);
		// Clearing may finish after the click returns, so the success toast is polled.
		assertTrue(Screens.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void clearChatLogAndImageCache() throws Exception {
		String other = Screens.signUp(backend.server, "13900211004", "secret04");
		String me = Screens.logInWithSdk(backend.server, "13900211005", "secret05");
		ZQXmppSDK sdk = ZQXmppSDK.getInstance();
		// The chat send runs while holding the server object's monitor, so it cannot run alongside
		// other code that locks the same object.
		synchronized (backend.server) {
			backend.server.chat.send(other, me, "明天见");
		}
		// With a limit of 20 records for this peer, exactly one message must arrive.
		assertTrue(Screens.idleUntil(() -> count(sdk.chatMsgRecordWithLimit(20, other)) == 1));
		File picture = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "head.jpg");
		File voice = new File(YiFileUtils.getStorePath() + "zq", "voice.amr");
		for (File file : new File[] { picture, voice }) {
			// Parent folders are created first so the write does not fail on a missing directory.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		}
		SysCacheActivity cache = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SysCacheActivity.class));

		clickRow(cache, R.string.lay_clear_chat);
		confirmAndWait(R.string.msg_cancel_success);
		// Checked only after the toast, so the clearing has already completed.
		assertEquals(0, count(sdk.chatMsgRecordWithLimit(20, other)));
		assertEquals(0, count(sdk.getConversations()));

		clickRow(cache, R.string.lay_clear_cache);
		confirmAndWait(R.string.cache_clear_success);
		assertFalse(picture.exists());
		assertFalse(voice.exists());
	}
}
