package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 InfoWindow：显示在某点上方的信息窗（不显示，不记下什么）。
 */
public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	/**
	 * Arguments dropped; the listener never fires.
	 */
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
	}
}
