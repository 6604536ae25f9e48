package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 NaviParaOption：导航的起点和终点。
 */
public class NaviParaOption {

	/**
	 * Points and names are not kept.
	 */
	public NaviParaOption startPoint(LatLng point) {
		return this;
	}

	public NaviParaOption endPoint(LatLng point) {
		return this;
	}

	public NaviParaOption startName(String name) {
		return this;
	}

	public NaviParaOption endName(String name) {
		return this;
	}
}
