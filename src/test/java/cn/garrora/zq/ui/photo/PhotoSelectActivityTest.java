/*
 * Runs the same album walk on the newer picker. PickLocalPhotoActivity shows recent photos, and
 * back leads to PhotoSelectActivity. Choosing "Camera(1)" starts a fresh PickLocalPhotoActivity
 * titled "Camera". Clicking its single grid item and confirming must start UploadPhotoActivity
 * with only the shot's absolute path.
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
 * 选照片：从最近照片转到相册列表，打开一个相册只列出它的照片，勾选后交给上传页
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectActivityTest {

	@Test
	public void photoIsPickedFromAnAlbum() throws Exception {
		File shot = PhotoWallActivityTest.savedAndCameraShot();
		// publishType is static, so it is set on the class before the screen opens rather than
		// passed as an extra.
		PickLocalPhotoActivity.publishType = 1;
		PickLocalPhotoActivity recent = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
				PickLocalPhotoActivity.class).putExtra("num", 5));

		recent.findViewById(R.id.titleBackBtn).performClick();
		PhotoSelectActivity albums = Screens.next(recent);
		ListView list = (ListView) albums.findViewById(R.id.selectImaListView);
		// Three rows for a two-folder gallery; the loop below finds the Camera row by its label.
		assertTrue(PhotoWallActivityTest.runUntil(() -> list.getChildCount() == 3));
		int row = 0;
		while (!((TextView) list.getChildAt(row).findViewById(R.id.selectPathTxt)).getText().toString().equals("Camera(1)")) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);

		// The album opens in a new picker screen, started by the album list.
		PickLocalPhotoActivity album = Screens.next(albums);
		assertEquals("Camera", album.getTitleText());
		GridView grid = (GridView) album.findViewById(R.id.photoWallGridView);
		assertTrue(PhotoWallActivityTest.runUntil(() -> grid.getChildCount() == 1));
		// Here selection is an item click on the cell, not a checkbox click.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		album.findViewById(R.id.titleRightBtn).performClick();
		Intent upload = shadowOf(album).getNextStartedActivity();
		assertEquals(UploadPhotoActivity.class.getName(), upload.getComponent().getClassName());
		// The absolute path of the shot in the Camera folder is the only entry expected.
		assertEquals(new ArrayList<String>(Arrays.asList(shot.getAbsolutePath())), upload.getStringArrayListExtra("paths"));
	}
}
