package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 Marker：地图上的一个标注。
 */
public class Marker {

	private LatLng position;

	Marker(MarkerOptions options) {
		position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** 这里的地图不绘制，标注无处可移除 */
	public void remove() {
	}
}
