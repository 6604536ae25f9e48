package com.baidu.mapapi.search.geocode;

/**
 * 代替百度地图 SDK 的 GeoCodeOption：要查的城市和地址。
 */
public class GeoCodeOption {

	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
