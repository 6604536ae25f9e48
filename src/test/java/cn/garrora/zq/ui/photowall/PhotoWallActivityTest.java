/*
 * Runs the wall upload on the newer screens. Recent photos lead by the back arrow to the album
 * list, and the Camera album leads to one picture and UpoladImageActivity. The first upload points
 * at an unreachable data center and must show the error toast. After OSS is restored, a second
 * upload must store one captioned record with its object and finish the screen. The wall, paused
 * and resumed, then shows one cell and hides the empty view.
 */
package cn.garrora.zq.ui.photowall;

import static cn.garrora.zq.ui.photo.PhotoWallActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;

import com.lee.pullrefresh.lib.PullToRefreshGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 照片墙（X）：从本地的 Camera 相册选一张照片、写上标题上传，照片存进 OSS、记在服务器的照片墙上，墙上随之显示
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Taps the title bar's back arrow where it is drawn, as a finger does. */
	public static void tapArrow(Activity screen) {
		// Sends real touch events to the decor view at the arrow's center, so whichever view
		// handles the touch reacts, as it would for a finger.
		View arrow = screen.findViewById(R.id.backImg);
		int[] at = new int[2];
		arrow.getLocationInWindow(at);
		// For example, an arrow at (0, 25) that is 48 by 48 is touched at (24, 49).
		float x = at[0] + arrow.getWidth() / 2f, y = at[1] + arrow.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at the same point make a tap.
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void photoFromAnAlbumIsUploaded() throws Exception {
		String uid = Screens.logInWithSdk(backend.server, "13900250001", "secret01");
		Screens.useOss(backend.server);
		cn.garrora.zq.ui.photo.PhotoWallActivityTest.savedAndCameraShot();
		// The controller is kept so the wall can be paused and resumed at the end.
		ActivityController<PhotoWallActivity> shown = Robolectric.buildActivity(PhotoWallActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)).setup();
		PhotoWallActivity wall = shown.get();
		assertTrue(runUntil(() -> wall.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));

		wall.findViewById(R.id.titleRightBtn).performClick();
		// A condition that is always true makes runUntil advance the looper once, so the sheet is
		// shown before it is tapped.
		runUntil(() -> true);
		MyProfileActivityTest.tapSheet(wall, R.string.select_photo);
		CurrentPhotoActivity recent = Screens.next(wall);
		tapArrow(recent);
		runUntil(() -> true);
		PhotoSelectActivity albums = Screens.next(recent);
		ListView list = (ListView) albums.findViewById(R.id.photoListView);
		// Three rows for the two-folder gallery.
		assertTrue(runUntil(() -> list.getChildCount() == 3));
		int row = 0;
		while (!((TextView) list.getChildAt(row).findViewById(R.id.selectPathTxt)).getText().toString().equals("Camera(1)")) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);

		CurrentPhotoActivity album = Screens.next(albums);
		assertEquals("Camera", album.getTitleText());
		GridView grid = (GridView) album.findViewById(R.id.photoGridView);
		assertTrue(runUntil(() -> grid.getChildCount() == 1));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		album.findViewById(R.id.titleRightBtn).performClick();
		UpoladImageActivity upload = Screens.next(album);
		ListView rows = (ListView) upload.findViewById(R.id.uploadListView);
		// The single chosen picture gives one row.
		assertTrue(runUntil(() -> rows.getChildCount() == 1));
		((EditText) rows.getChildAt(0).findViewById(R.id.uploadphoto_title)).setText("晚霞");
		AppConfig.getInstance(upload).setDataCenter("http://127.0.0.1:1/oss/"); // 图片存储起初连不上：提示上传失败
		MyProfileActivityTest.tapSheet(upload, R.string.uploadImage);
		// Waits for the upload-error toast from the unreachable address.
		assertTrue(runUntil(() -> upload.getString(R.string.publish_photo_upload_error).equals(ShadowToast.getTextOfLatestToast())));
		// Points storage back at the fake OSS so the retry can succeed.
		Screens.useOss(backend.server);
		MyProfileActivityTest.tapSheet(upload, R.string.uploadImage);

		// Waits until the record exists and the upload screen is finishing.
		assertTrue(runUntil(() -> backend.server.photos.size() == 1 && upload.isFinishing()));
		ZQServer.Rec photo = backend.server.photos.values().iterator().next();
		assertEquals(uid, photo.s("uid"));
		// Compared after trimming, so spaces around the caption do not matter.
		assertEquals("晚霞", photo.s("title").trim());
		assertTrue(backend.server.objects.containsKey(photo.s("uniquekey")));
		shown.pause().resume(); // 回到照片墙
		GridView photos = ((PullToRefreshGridView) wall.findViewById(R.id.photoGridView)).getRefreshableView();
		// One cell shown and the empty view hidden means the wall reloaded.
		assertTrue(runUntil(() -> photos.getChildCount() == 1 && wall.findViewById(R.id.emptyView).getVisibility() == View.GONE));
	}
}
