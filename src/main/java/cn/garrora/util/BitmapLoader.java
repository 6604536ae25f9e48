/*
 * Decodes an image file at a reduced size. It first reads only the dimensions, then picks a
 * power-of-two sample size from the longer screen side, and decodes again with that size.
 */
package cn.garrora.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 按屏幕大小缩小采样读取图片文件
 */
public class BitmapLoader {

	public static Bitmap loadBitmap(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		options.inSampleSize = 1;
		// Doubles while even the next halving would leave the long side at or above the screen's
		// long side. For example, a 4000 px image on a 1920 px screen gives 2, so the image
		// decodes at 2000 px.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
