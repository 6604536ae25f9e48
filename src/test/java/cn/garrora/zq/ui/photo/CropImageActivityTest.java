/*
 * Checks the crop flow from start to finish. A real PNG is written to disk, and
 * PhotoUtils.cropPickedImage starts the crop screen from a bare host activity. Once the image has
 * loaded, the save button must finish that screen with RESULT_OK and a result intent whose extra
 * holds the path of a PNG that can be decoded.
 */
package cn.garrora.zq.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;
import cn.garrora.zq.widget.CropImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 裁剪图片：打开相册选中的图片，保存后把裁好的 PNG 的路径交回给调用的页面
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

	@Test
	public void croppedPictureIsSavedAndHandedBack() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// A 200 by 120 source, so the saved crop's width can be checked against 200 below.
		File picture = MyProfileActivityTest.picture("crop.png", 200, 120);
		PhotoUtils.cropPickedImage(caller, Uri.fromFile(picture));
		// Peeking leaves the started intent in place; its target class is checked at the end.
		Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
		CropImageActivity crop = Screens.next(caller);
		CropImageView view = (CropImageView) crop.findViewById(R.id.simplecropImageView);
		// Advances the main looper in steps until the crop view has a drawable, so save is pressed
		// only after the image is shown.
		assertTrue(PhotoWallActivityTest.runUntil(() -> view.getDrawable() != null));

		crop.findViewById(R.id.cr_save).performClick();
		// Saving finishes the screen, so the test idles until isFinishing turns true before it
		// reads the result.
		assertTrue(Screens.idleUntil(() -> crop.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(CropImageActivity.EXTRA_INLINE_DATA, result.getAction());
		// The return extra is a file path; decodeFile gives null when the file is missing or is
		// not an image, and assertNotNull catches that.
		Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra(CropImageActivity.EXTRA_RETURN_DATA));
		assertNotNull(saved);
		// The width must be positive and no wider than the 200-pixel source.
		assertTrue(saved.getWidth() > 0 && saved.getWidth() <= 200);
		assertEquals(CropImageActivity.class.getName(), started.getComponent().getClassName());
	}
}
