package com.baidu.mapapi.map;

/**
 * 代替百度地图 SDK 的 MyLocationConfiguration：我的位置的显示方式（不显示，不记下）。
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
