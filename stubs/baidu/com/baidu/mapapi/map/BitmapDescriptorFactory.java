package com.baidu.mapapi.map;

import android.view.View;

/**
 * 代替百度地图 SDK 的 BitmapDescriptorFactory。
 */
public class BitmapDescriptorFactory {

	/**
	 * The argument is ignored.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
