/*
 * Reads an image's pixel size from its file header without decoding pixels.
 */
package com.dalvitec.support.util;

import android.graphics.BitmapFactory;

public class YiImageUtil {

	/**
	 * 只读图片头，返回 {宽, 高}；文件不是可解码的图片时返回 null
	 */
	public static int[] getImageWidhtHeightFromFilePath(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds-only decoding allocates no bitmap; a failed decode leaves outWidth and outHeight
		// at -1, hence the null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		return new int[] { options.outWidth, options.outHeight };
	}
}
