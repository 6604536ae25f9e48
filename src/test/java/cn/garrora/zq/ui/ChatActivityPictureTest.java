/*
 * Pairs two accounts, routes uploads to the test server's object storage through Screens.useOss,
 * and writes a 60 by 40 PNG with MyProfileActivityTest.picture. Tapping the photo tool must start
 * an ACTION_PICK activity for result. Feeding back the picture's file URI must produce one IMAGE
 * message whose body is a URL that serves the exact file bytes. The chat row's image must end up
 * as a 60-pixel-wide bitmap. The class runs in Robolectric's native graphics mode, so decoded
 * bitmaps carry the real width.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;
import cn.garrora.zq.ui.photo.PhotoWallActivityTest;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 聊天发图片：从相册选一张，图片存到 OSS，对方收到的图片消息指向它，聊天列表里显示这张图
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityPictureTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sendsPickedPicture() throws Exception {
		String[] ids = XmppChats.pair(backend.server, "13900240003", "13900240004");
		Screens.useOss(backend.server);
		File picture = MyProfileActivityTest.picture("sea.png", 60, 40);
		ChatActivity chat = XmppChats.open(ids[1]);

		XmppChats.tapTool(chat, R.string.photo);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult delivers this result to the chat as if the picker had returned the file.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		List<Rec> sent = backend.server.chat.messages;
		assertTrue(Screens.idleUntil(() -> sent.size() == 1));
		ZQMessage image = ZQMessage.fromString(sent.get(0).s("body"));
		assertEquals(ZQMessage.MsgType.IMAGE, image.getType());
		// The body URL is opened and the uploaded object is fetched from the test server, so this
		// one byte comparison covers both the upload and the link.
		try (InputStream in = new URL(image.getBody()).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
		// The check passes only once a BitmapDrawable whose bitmap is 60 wide, the source width,
		// is set on the right-side image, so any other drawable shown first does not count.
		assertTrue(PhotoWallActivityTest.runUntil(() -> {
			ImageView shown = (ImageView) XmppChats.list(chat).getChildAt(0).findViewById(R.id.content_right_image);
			return shown.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60;
		}));
	}
}
