package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * 代替百度地图 SDK 的 GeoCodeResult：地址对应的点。
 */
public class GeoCodeResult extends SearchResult {

	/**
	 * Never set; always null.
	 */
	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
