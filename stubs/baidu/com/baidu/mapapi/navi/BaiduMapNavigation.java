package com.baidu.mapapi.navi;

import android.content.Context;

/**
 * 代替百度地图 SDK 的 BaiduMapNavigation：如同没装百度地图应用，总是抛出
 * BaiduMapAppNotSupportNaviException。
 */
public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviParaOption option, Context context)
			throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("Baidu Map app not installed");
	}
}
