/*
 * Resolves the external storage root and empties directories recursively.
 */
package com.dalvitec.support.util;

import android.os.Environment;

import java.io.File;

public class YiFileUtils {

	/**
	 * 存储卡根目录，以 "/" 结尾
	 */
	public static String getStorePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subdirectory is emptied first because delete fails on a non-empty directory;
				// failed deletes are ignored.
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}
}
