/*
 * Shows local image files through the Universal Image Loader singleton, decoded to a fraction of
 * the screen size and kept only in the memory cache.
 */
package cn.garrora.zq.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 本地图片的缩略图加载：交给 ImageLoader，按屏幕尺寸的几分之一采样解码，只缓存在内存
 */
public class ImageLoader2 {

	/**
	 * Decoding subsamples by powers of two toward the requested size, and nothing is written to
	 * the disk cache.
	 */
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	private final int screenWidth;
	private final int screenHeight;

	public ImageLoader2(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * 显示本地图片，宽高不超过屏幕的 1/divisor；列表复用时 ImageLoader 只把图片显示在最后请求它的控件上
	 */
	public void displayBitmap(int divisor, String path, ImageView imageView) {
		ImageLoader.getInstance().displayImage("file://" + path, new ImageViewAware(imageView), OPTIONS,
				new ImageSize(screenWidth / divisor, screenHeight / divisor), null, null);
	}
}
