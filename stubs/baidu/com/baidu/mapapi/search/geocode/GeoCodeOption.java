package com.baidu.mapapi.search.geocode;

/**
 * 代替百度地图 SDK 的 GeoCodeOption：要查的城市和地址（按地址查点一律查不到，故不记下）。
 */
public class GeoCodeOption {

	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		return this;
	}
}
