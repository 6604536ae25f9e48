package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * 代替百度地图 SDK 的 ReverseGeoCodeResult：点的地址、省市和附近的兴趣点。
 */
public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province = "";
		public String city = "";
	}

	LatLng location;
	String address = "";
	final AddressComponent addressDetail = new AddressComponent();
	List<PoiInfo> poiList;

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
