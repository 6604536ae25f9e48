package com.baidu.location;

/**
 * 代替百度定位 SDK 的 BDLocationListener。
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
