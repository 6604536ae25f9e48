/*
 * Walks the older album flow. The add button's sheet opens the recent-photos grid, which is fed a
 * fake gallery of two pictures. The second cell is checked, and the upload screen sends that
 * picture to the object store and records it on the server's photo wall. The first upload runs
 * with the server setting pointed at an unreachable port, so the network-error dialog must appear.
 * A retry with the real setting must store one wall record whose key exists among the backend's
 * objects, and the upload screen must then start the photo wall.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.photo.PhotoCurrentActivity;
import cn.garrora.zq.ui.photo.PhotoWallActivity;
import cn.garrora.zq.ui.photo.PhotoWallActivityTest;
import cn.garrora.zq.ui.photo.UploadImageActivity;
import cn.garrora.zq.ui.publish.SendDynamicActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 我的相册（旧流程）：“添加”里从最近照片勾一张，上传页上传到 OSS 并记到服务器的照片墙，然后回到照片墙
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhotoActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void checkedPhotoIsUploaded() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000054", "secret54");
		// Object-store uploads go to the test backend, which is why the uploaded key later shows
		// up in its objects map.
		Screens.useOss(backend.server);
		PhotoWallActivityTest.gallery(MyProfileActivityTest.picture("older.png", 40, 40),
				MyProfileActivityTest.picture("newer.png", 40, 40));
		MyPhotoActivity photos = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyPhotoActivity.class));

		photos.findViewById(R.id.titleRightBtn).performClick();
		// Idling the main looper lets the action sheet appear, so tapSheet can find its button.
		shadowOf(Looper.getMainLooper()).idle();
		MyProfileActivityTest.tapSheet(photos, R.string.select_photo);
		PhotoCurrentActivity current = Screens.next(photos);
		GridView grid = (GridView) current.findViewById(R.id.photoWallGridView);
		// Grid cells appear only after the gallery is read, so the test waits until both pictures
		// have a cell.
		assertTrue(PhotoWallActivityTest.runUntil(() -> grid.getChildCount() == 2));
		// Index 1 is the second of the two gallery pictures; checking its box makes it the one
		// photo chosen for upload.
		grid.getChildAt(1).findViewById(R.id.photoCheckBox).performClick();
		current.findViewById(R.id.titleRightBtn).performClick();

		UploadImageActivity upload = Screens.next(current);
		System.setProperty("zq.server", "http://127.0.0.1:1"); // 记到照片墙的请求起初不通：提示网络错误
		// The upload handler is called directly, first with the broken setting and then with the
		// restored one, so the failure and the retry both run on the same screen.
		upload.onUploadImg(null);
		assertTrue(Screens.idleUntil(() -> SendDynamicActivityTest.dialogSays(upload, R.string.no_network)));
		System.setProperty("zq.server", backend.server.base());
		upload.onUploadImg(null);
		// Exactly one wall record is expected after both attempts, so the failed first attempt
		// must leave none behind.
		assertTrue(PhotoWallActivityTest.runUntil(() -> backend.server.photos.size() == 1));
		ZQServer.Rec photo = backend.server.photos.values().iterator().next();
		assertEquals(uid, photo.s("uid"));
		assertTrue(backend.server.objects.containsKey(photo.s("uniquekey")));
		// peekNextStartedActivity waits without taking the intent, so getNextStartedActivity on
		// the next line can still read it.
		assertTrue(Screens.idleUntil(() -> shadowOf(upload).peekNextStartedActivity() != null));
		Intent wall = shadowOf(upload).getNextStartedActivity();
		assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
	}
}
