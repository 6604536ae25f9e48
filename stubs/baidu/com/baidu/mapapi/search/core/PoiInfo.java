package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 PoiInfo：兴趣点的名称、地址和位置。
 */
public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
