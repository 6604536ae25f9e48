/*
 * Walks the older picker. PhotoCurrentActivity opens on recent photos, and its back button leads
 * to PhotoAlbumActivity. Picking the "Camera(1)" row sends an intent aimed back at
 * PhotoCurrentActivity, which the test hands to the existing instance through onNewIntent. The
 * grid then lists only the camera shot, and ticking it and confirming must start
 * UploadImageActivity with exactly that path.
 */
package cn.garrora.zq.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 选照片（旧流程）：从最近照片转到相册列表，选一个相册后选图页只列出它的照片，勾选后交给上传页
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumActivityTest {

	@Test
	public void photoIsPickedFromAnAlbum() throws Exception {
		// The gallery now holds two pictures in different folders, and the returned file is the
		// one inside "Camera".
		File shot = PhotoWallActivityTest.savedAndCameraShot();
		PhotoCurrentActivity current = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PhotoCurrentActivity.class)
				.putExtra("MORE_NUM", 5).putExtra("TYPE_PHOTO_WALL", true).putExtra("GET_NUM", 0));

		current.findViewById(R.id.titleBackBtn).performClick();
		PhotoAlbumActivity albums = Screens.next(current);
		ListView list = (ListView) albums.findViewById(R.id.selectImaListView);
		// Two pictures in two folders give three rows. The test does not rely on their order and
		// finds the Camera row by its label.
		assertTrue(PhotoWallActivityTest.runUntil(() -> list.getChildCount() == 3));
		int row = 0;
		// The scan has no bound: if no row reads "Camera(1)", getChildAt returns null past the
		// last row and the loop ends in a NullPointerException.
		while (!((TextView) list.getChildAt(row).findViewById(R.id.selectPathTxt)).getText().toString().equals("Camera(1)")) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);
		// Choosing an album starts PhotoCurrentActivity again rather than a new screen class.
		Intent back = shadowOf(albums).getNextStartedActivity();
		assertEquals(PhotoCurrentActivity.class.getName(), back.getComponent().getClassName());
		// The test delivers the intent to the live screen by hand so that it reloads with the
		// chosen album.
		current.onNewIntent(back);

		assertEquals("Camera", current.getTitleText());
		GridView grid = (GridView) current.findViewById(R.id.photoWallGridView);
		assertTrue(PhotoWallActivityTest.runUntil(() -> grid.getChildCount() == 1));
		// In this flow a photo is chosen by clicking the checkbox inside the cell.
		grid.getChildAt(0).findViewById(R.id.photoCheckBox).performClick();
		current.findViewById(R.id.titleRightBtn).performClick();
		Intent upload = shadowOf(current).getNextStartedActivity();
		assertEquals(UploadImageActivity.class.getName(), upload.getComponent().getClassName());
		// The "paths" extra must hold only the shot's path.
		assertEquals(new ArrayList<String>(Arrays.asList(shot.getPath())), upload.getStringArrayListExtra("paths"));
	}
}
