/*
 * Starts the system camera, gallery picker and crop screens for a result, resolves a picked Uri to
 * a file path, and saves, copies or deletes image files. Camera shots and saved bitmaps go under
 * StoragePaths.cachePath with time-based names. Results come back through the calling Activity
 * with the request code passed in. The exception is the app's own crop page, which always uses
 * REQUEST_CROP_PICKED.
 */
package cn.garrora.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import cn.garrora.zq.common.StoragePaths;

/**
 * 选图、拍照、裁剪和图片文件的保存、复制、删除
 */
public class PhotoUtils {

	/** 裁剪结果的请求码，即发动态页的 REQUEST_PICK_IMAGES */
	private static final int REQUEST_CROP_PICKED = 3;

	/** 拍照用的临时文件 */
	public static Uri createCacheImageUri() {
		File dir = new File(StoragePaths.cachePath);
		// mkdirs creates missing parent directories and does nothing when the directory already
		// exists.
		dir.mkdirs();
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	public static void captureImage(Activity activity, Uri output, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to this Uri instead of returning a small thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 从相册选一张图片 */
	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** 正方形裁剪，结果以 "data" 返回 */
	public static void cropImageFile(Activity activity, String path, int requestCode) {
		cropWithScale(activity, path, 300, 300, requestCode);
	}

	/** 按 outputX:outputY 的比例裁剪，结果以 "data" 返回 */
	public static void cropWithScale(Context context, String path, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		// Setting the aspect ratio equal to the output size keeps the crop box in the same
		// proportions; for example, 300x300 is square.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** 用应用自己的裁剪页裁剪相册里选中的图片 */
	public static void cropPickedImage(Context context, Uri uri) {
		Intent intent = new Intent();
		intent.setClassName(context, "cn.garrora.zq.ui.photo.CropImageActivity");
		// The crop page takes a file path, so a content Uri is resolved first. The path is null
		// when the media store has no row for it.
		intent.putExtra("image-path", getFilePath(context, uri));
		((Activity) context).startActivityForResult(intent, REQUEST_CROP_PICKED);
	}

	/** file:// 直接取路径，content:// 查媒体库 */
	public static String getFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Any scheme other than content, such as file, is taken as a plain path.
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, and the cursor is closed either way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 保存到缓存目录，返回文件路径 */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = new File(StoragePaths.cachePath);
		dir.mkdirs();
		// Named by the current millisecond time. If the write fails, null is returned instead of a
		// path.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	public static boolean copyFileByChannel(File source, File target) {
		FileChannel in = null;
		FileChannel out = null;
		try {
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(target).getChannel();
			// Copies the whole source length, starting at offset 0, in one transfer.
			in.transferTo(0, in.size(), out);
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// After a successful copy the channels are already closed and closing again has no
			// effect. On an exception these calls release whatever was opened.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void deleteFile(String path) {
		if (path != null) {
			// A null path does nothing, and the result of delete is not passed back.
			new File(path).delete();
		}
	}
}
