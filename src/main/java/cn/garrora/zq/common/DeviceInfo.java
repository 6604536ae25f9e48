/*
 * Holds process-wide device and session values in mutable static fields, which are written through
 * plain setters without synchronization and read directly elsewhere.
 */
package cn.garrora.zq.common;

import android.os.Build;

public class DeviceInfo {

	/**
	 * Joins the two parts with no separator, so release 4.4 gives Android4.4.
	 */
	private static final String OS_VERSION = "Android" + Build.VERSION.RELEASE;
	
	public static String channelId = "";
	
	public static int networkType = 0;
	/**
	 * Kept as a String starting at "0", so callers pass text rather than a number.
	 */
	public static String unreadCount = "0";
	public static final String OS_NAME = "android";
	
	//网络状态
	public static String networkStatus = "无网络";
	
	public static String loginType = "1";
	
	//新版本的地址
	public static String APK_DOWNLOAD_URL = "http://203.0.113.10/OrderWebRoot/ZQ.apk";

	public static void setChannelId(String channelId) {
		DeviceInfo.channelId = channelId;
	}

	public static void setNetworkType(int networkType) {
		DeviceInfo.networkType = networkType;
	}

	public static void setNetworkStatus(String networkStatus) {
		DeviceInfo.networkStatus = networkStatus;
	}

	public static void setUnreadCount(String unreadCount) {
		DeviceInfo.unreadCount = unreadCount;
	}

}
