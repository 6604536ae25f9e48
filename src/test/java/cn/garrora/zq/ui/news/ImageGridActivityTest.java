/*
 * Sends a video from a chat. A video row with a 75000 ms duration is inserted into the media
 * store, and a small file is written at the path the store assigns. Metadata and one frame for
 * that path are registered on the shadow MediaMetadataRetriever. The chat's video attachment then
 * opens ImageGridActivity, whose grid must list that one video as 1:15. Clicking it finishes the
 * grid, and its result goes back to the chat, which must send a video message with the file path,
 * a length of 75 and a non-empty thumbnail file. Native graphics mode lets the bitmaps be encoded
 * into real bytes.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * 聊天里发视频：从“视频”打开手机里的视频列表（带时长），选一个发给对方，消息带视频、缩略图和时长
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGridActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** A small video in the phone's media store, 75 s long, whose middle frame the thumbnailer reads. */
	private static File galleryVideo() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "trip.mp4");
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// The duration is in milliseconds: 75000 ms is 75 s, shown as 1:15 and sent as length 75.
		values.put(MediaStore.Video.Media.DURATION, 75000);
		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		File video;
		// The media store assigns the DATA path for the new row. Reading it back makes the file
		// written next the one the grid lists.
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			video = new File(cursor.getString(0));
		}
		video.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(video)) {
			// The file only has to exist at the DATA path. The retriever's answers for it are
			// registered on the shadow below.
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		String path = video.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
		// 37500000 µs is 37.5 s, which is half of the 75 s duration, and the frame is registered
		// at that time.
		ShadowMediaMetadataRetriever.addFrame(path, 37500000L, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		return video;
	}

	@Test
	public void picksAVideoAndSendsIt() throws Exception {
		String friend = Screens.signUp(backend.server, "13900000111", "pw", "nickname", "阿明");
		Screens.logIn(backend.server, "13800000111", "secret111");
		File video = galleryVideo();
		ChatActivity chat = ChatActivityTest.openChat(friend);
		ChatActivityTest.clickText(chat, "+");
		ChatActivityTest.clickText(chat, chat.getString(R.string.attach_video));
		ShadowActivity shadow = shadowOf(chat);
		// The intent is peeked, so Screens.next opens the grid and receiveResult can later match
		// the same intent.
		Intent gridIntent = shadow.peekNextStartedActivityForResult().intent;
		ImageGridActivity grid = Screens.next(chat);

		GridView videos = (GridView) grid.findViewById(R.id.gridView);
		// The grid is laid out at 480x800 so it creates its child cells. getChildCount and
		// getChildAt only see cells that exist after layout.
		videos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		videos.layout(0, 0, 480, 800);
		assertEquals(1, videos.getChildCount());
		// 75000 ms is 75 s, which formats as 1 minute 15 seconds.
		assertEquals("1:15", ((TextView) videos.getChildAt(0).findViewById(R.id.timeTextView)).getText().toString());
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		assertEquals(true, grid.isFinishing());
		shadow.receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

		EMMessage sent = EMChatManager.getInstance().getConversation(friend).getLastMessage();
		assertEquals(EMMessage.Type.VIDEO, sent.getType());
		VideoMessageBody body = (VideoMessageBody) sent.getBody();
		assertEquals(video.getAbsolutePath(), body.getLocalUrl());
		// getLength is in seconds here: 75000 ms becomes 75.
		assertEquals(75, body.getLength());
		// A thumbnail file with a length above zero shows a frame was taken and written out.
		assertEquals(true, new File(body.getLocalThumb()).length() > 0);
	}
}
