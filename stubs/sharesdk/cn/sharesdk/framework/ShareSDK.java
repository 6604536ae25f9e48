package cn.sharesdk.framework;

import android.content.Context;

/**
 * 代替 ShareSDK 的 ShareSDK：不连接任何分享平台，初始化和超时设置都不做事。
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}
}
