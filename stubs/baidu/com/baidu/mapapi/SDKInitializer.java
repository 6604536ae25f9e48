package com.baidu.mapapi;

import android.content.Context;

/**
 * 代替百度地图 SDK 的 SDKInitializer：没有要初始化的东西。
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
