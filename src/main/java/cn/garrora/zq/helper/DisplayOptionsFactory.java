/*
 * Builds Universal Image Loader display options that show the given drawable for an empty URI or a
 * failed load, cache in memory and on disk, and decode to RGB_565 with integer subsampling.
 */
package cn.garrora.zq.helper;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DisplayOptionsFactory {
    
    public static DisplayImageOptions create(int defaultImageResource) {
    	return new DisplayImageOptions.Builder()
        .showImageForEmptyUri(defaultImageResource)
        .showImageOnFail(defaultImageResource)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();
    }

}
