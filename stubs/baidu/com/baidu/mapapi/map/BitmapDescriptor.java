package com.baidu.mapapi.map;

import android.view.View;

/**
 * 代替百度地图 SDK 的 BitmapDescriptor：不生成位图，只记下图片资源或视图。
 */
public class BitmapDescriptor {

	final int resourceId;
	View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public void recycle() {
		view = null;
	}
}
