/*
 * Tests the original photo wall and also holds helpers that other photo tests reuse. Gallery is a
 * fake MediaStore provider, gallery() fills it, savedAndCameraShot() builds a two-folder gallery,
 * and runUntil() polls while advancing the main looper's clock. The test opens an empty wall and
 * picks two gallery pictures. It checks that confirming with none chosen only toasts, then uploads
 * both with one caption. It expects two server records whose keys exist in OSS, and a reopened
 * wall showing both photos.
 */
package cn.garrora.zq.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 照片墙：从相册选两张照片、给一张写标题，上传到 OSS 后记在服务器的照片墙上，墙上随之显示
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallActivityTest {

	/**
	 * Each test gets its own fake backend through the rule.
	 */
	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The phone's media store: the pictures that the gallery lists, newest first. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so it is shared by every test; gallery() clears it first, and rows come back in
		 * insertion order.
		 */
		public static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the DATA column exists, and projection, selection, args and sort are all
			// ignored, so every query returns every path in list order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports PNG, matching the pictures the helpers write.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are accepted but change nothing, so queries see only what gallery() set.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts pictures in the phone's gallery. */
	public static void gallery(File... pictures) {
		// Clearing first keeps pictures from an earlier test out of this one.
		Gallery.paths.clear();
		for (File picture : pictures) {
			Gallery.paths.add(picture.getAbsolutePath());
		}
		// Registers Gallery under the MediaStore authority, so resolver queries on media URIs
		// reach the fake provider.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/**
	 * The gallery holds a saved picture and a camera shot, whose "Camera" folder is an album of its own;
	 * returns the shot.
	 */
	public static File savedAndCameraShot() throws Exception {
		// The folder name "Camera" becomes the album label; with one picture in it the list shows
		// "Camera(1)".
		File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera");
		camera.mkdirs();
		File shot = new File(camera, "shot.png");
		// Moves the generated picture into the Camera folder, so its parent differs from
		// saved.png's.
		MyProfileActivityTest.picture("shot.png", 30, 30).renameTo(shot);
		// saved.png is listed first and the shot second, giving two folders and so two albums.
		gallery(MyProfileActivityTest.picture("saved.png", 30, 30), shot);
		return shot;
	}

	/** Lets the main looper's clock run (delayed posts, layout) until the condition holds. */
	public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
		// Each poll first advances the main looper by 50 ms of fake time, so delayed posts and
		// layout run; Screens.idleUntil decides how long to keep polling.
		return Screens.idleUntil(() -> {
			// For example, a post delayed by 200 ms runs by the fourth poll.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void pickedPhotosAreUploadedToTheWall() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000051", "secret51");
		Screens.useOss(backend.server);
		gallery(MyProfileActivityTest.picture("a.png", 60, 40), MyProfileActivityTest.picture("b.png", 40, 60));
		PhotoWallActivity wall = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)
				.putExtra("from", "me"));
		// The empty layout becomes visible only after the wall has loaded with no photos.
		assertTrue(runUntil(() -> wall.findViewById(R.id.photowall_empter_layout).getVisibility() == View.VISIBLE));

		wall.findViewById(R.id.titleRightBtn).performClick();
		// Idling lets the sheet appear before tapSheet looks for its entry.
		shadowOf(Looper.getMainLooper()).idle();
		MyProfileActivityTest.tapSheet(wall, R.string.select_photo);
		PickLocalPhotoActivity pick = Screens.next(wall);
		GridView grid = (GridView) pick.findViewById(R.id.photoWallGridView);
		// One cell for each of the two gallery pictures.
		assertTrue(runUntil(() -> grid.getChildCount() == 2));
		pick.findViewById(R.id.titleRightBtn).performClick(); // 一张没选就确定：上传按钮连点两下只是提示选照片，之后仍能点
		UploadPhotoActivity none = Screens.next(pick);
		// The third tap comes after a second of real time, and the toast read afterwards must ask
		// for a photo.
		none.findViewById(R.id.uploadimage_clip_btn).performClick();
		none.findViewById(R.id.uploadimage_clip_btn).performClick();
		Thread.sleep(1000);
		none.findViewById(R.id.uploadimage_clip_btn).performClick();
		assertEquals(none.getString(R.string.please_select_photo), ShadowToast.getTextOfLatestToast());
		// The picker still sits under the empty upload screen, so both cells can be chosen and
		// confirmed again.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		pick.findViewById(R.id.titleRightBtn).performClick();

		UploadPhotoActivity upload = Screens.next(pick);
		ListView rows = (ListView) upload.findViewById(R.id.uploadList);
		// One row per chosen picture.
		assertTrue(runUntil(() -> rows.getChildCount() == 2));
		((EditText) rows.getChildAt(0).findViewById(R.id.uploadphoto_title)).setText("晚霞");
		// Only the first row has a caption; the second is left blank.
		upload.findViewById(R.id.uploadimage_clip_btn).performClick();

		// The upload is done once both records reach the server.
		assertTrue(runUntil(() -> backend.server.photos.size() == 2));
		List<String> titles = new ArrayList<String>();
		for (ZQServer.Rec photo : backend.server.photos.values()) {
			assertEquals(uid, photo.s("uid"));
			assertTrue(backend.server.objects.containsKey(photo.s("uniquekey")));
			titles.add(photo.s("title"));
		}
		assertTrue(titles.contains("晚霞"));
		// The photo with no caption is stored with a single space as its title.
		assertTrue(titles.contains(" "));
		// After uploading, the screen starts another activity; this waits for that start.
		assertTrue(runUntil(() -> shadowOf(upload).peekNextStartedActivity() != null));
		PhotoWallActivity again = Screens.next(upload);
		GridView shown = ((PullToRefreshGridView) again.findViewById(R.id.pw_photoGridView)).getRefreshableView();
		// The adapter count is used rather than child views, so photos that are not yet laid out
		// still count.
		assertTrue(runUntil(() -> shown.getAdapter().getCount() == 2));
	}
}
