/*
 * Sends a gallery picture from a chat. A 60x40 PNG is written into the app cache, and choosing 图片
 * in the attach menu must start an ACTION_PICK request. The test answers that request with the
 * file's URI. It then expects an image message whose local path is that file and whose isFire
 * attribute is not true.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.garrora.zq.Screens;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * 聊天里发图片：从“图片”打开相册选一张，作为图片消息发给对方
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityPictureTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void picksAPictureAndSendsIt() throws Exception {
		String friend = Screens.signUp(backend.server, "13900000151", "pw", "nickname", "阿明");
		Screens.logIn(backend.server, "13800000151", "secret151");
		// A real PNG is written, so the file behind the returned URI exists and holds image data.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ChatActivity chat = ChatActivityTest.openChat(friend);
		ChatActivityTest.clickText(chat, "+");
		ChatActivityTest.clickText(chat, "图片");
		ShadowActivity shadow = shadowOf(chat);
		Intent pick = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick request with RESULT_OK and a file URI as data. Matching the pick intent
		// gives onActivityResult its original request code.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		EMMessage sent = EMChatManager.getInstance().getConversation(friend).getLastMessage();
		assertEquals(EMMessage.Type.IMAGE, sent.getType());
		assertEquals(picture.getAbsolutePath(), ((ImageMessageBody) sent.getBody()).getLocalUrl());
		// isFire is read with a default of false, so the check passes whether the attribute is
		// missing or set to false.
		assertEquals(false, sent.getBooleanAttribute("isFire", false));
	}
}
