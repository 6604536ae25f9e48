/*
 * Builds the app's file paths under YiFileUtils.getStorePath(). On first use of the class, a
 * static block creates the zq and zq/save folders.
 */
package cn.garrora.zq.common;

import com.dalvitec.support.util.YiFileUtils;

import java.io.File;

/**
 * 存储路径
 */
public class StoragePaths {

	static {
		// zq/ is created before zq/save/ because mkdir creates only the last directory level.
		File rootFile = new File(YiFileUtils.getStorePath() + "zq/");
		if (!rootFile.exists()) {
			rootFile.mkdir();
		}
		File cacheFile = new File(YiFileUtils.getStorePath() + "zq/save/");
		if (!cacheFile.exists()) {
			cacheFile.mkdir();
		}

	}
	public static String rootPath = YiFileUtils.getStorePath() + "zq/";

	public static String cachePath = YiFileUtils.getStorePath() + "zq/cache";

	public static String savePath = YiFileUtils.getStorePath() + "zq/save";

	public static String scrapPath = YiFileUtils.getStorePath() + "zq/scrah";

	public static String imagePath = YiFileUtils.getStorePath() + "zq/image.png";

}
