package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 MapStatusUpdateFactory。
 */
public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}

	/**
	 * Zoom is ignored here.
	 */
	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng);
	}
}
