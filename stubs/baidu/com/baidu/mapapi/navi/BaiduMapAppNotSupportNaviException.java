package com.baidu.mapapi.navi;

/**
 * 代替百度地图 SDK 的 BaiduMapAppNotSupportNaviException：没装百度地图应用，不能导航。
 */
public class BaiduMapAppNotSupportNaviException extends Exception {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
