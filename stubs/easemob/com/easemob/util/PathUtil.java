package com.easemob.util;

import android.content.Context;

import java.io.File;

/**
 * 代替环信 SDK 的 PathUtil：聊天图片（拍照、视频缩略图）的存放目录，在应用的文件目录下。
 */
public class PathUtil {
	private static final PathUtil instance = new PathUtil();
	private File imagePath;

	public static PathUtil getInstance() {
		return instance;
	}

	public void init(Context context) {
		File root = context.getExternalFilesDir(null);
		imagePath = new File(root != null ? root : context.getFilesDir(), "chat/image");
		imagePath.mkdirs();
	}

	public File getImagePath() {
		return imagePath;
	}
}
