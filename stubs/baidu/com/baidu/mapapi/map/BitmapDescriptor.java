package com.baidu.mapapi.map;

/**
 * 代替百度地图 SDK 的 BitmapDescriptor：不生成位图，什么也不记下。
 */
public class BitmapDescriptor {

	BitmapDescriptor() {
	}

	public void recycle() {
	}
}
