package com.baidu.mapapi.search.geocode;

/**
 * 代替百度地图 SDK 的 OnGetGeoCoderResultListener。
 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
