package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 MapPoi：地图上的兴趣点（这个替身的地图不显示兴趣点，不会生成它）。
 */
public class MapPoi {

	/**
	 * Never set; stays null.
	 */
	private LatLng position;

	public LatLng getPosition() {
		return position;
	}
}
