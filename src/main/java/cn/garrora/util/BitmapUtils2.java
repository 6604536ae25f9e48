/*
 * Turns camera images upright and limits their size. The EXIF orientation tag is read as degrees,
 * and the decoded bitmap is rotated by that amount. A separate step scales the long side down to
 * 1280.
 */
package cn.garrora.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片旋转与压缩：拍照得到的图片按 EXIF 方向转正后再显示或上传
 */
public class BitmapUtils2 {

	private static final int MAX_SIDE = 1280;

	/** EXIF 里记录的旋转角度 */
	public static int readExifRotation(String path) {
		try {
			// Only the three plain rotation tags map to degrees. Normal, flipped or missing tags
			// and read errors all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 旋转图片，bitmap 为 null 时返回 null */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		if (bitmap == null || degrees == 0) {
			// Zero degrees returns the same instance, not a rotated copy.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap loadRotatedBitmap(Context context, String path) {
		return rotateBitmap(readExifRotation(path), BitmapLoader.loadBitmap(context, path));
	}

	/** 长边超过 1280 像素时等比缩小 */
	public static Bitmap compressBitmap(Bitmap bitmap) {
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= MAX_SIDE) {
			return bitmap;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Multiplying before dividing keeps integer precision: 4000x3000 has side 4000 and becomes
		// 1280x960.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side, bitmap.getHeight() * MAX_SIDE / side, true);
	}
}
