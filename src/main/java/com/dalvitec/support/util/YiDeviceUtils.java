/*
 * Converts dip to pixels and reads screen size from the display metrics of the context's
 * resources.
 */
package com.dalvitec.support.util;

import android.content.Context;

/**
 * 屏幕尺寸与密度换算。
 */
public class YiDeviceUtils {

	public static int dip2px(Context context, float dip) {
		// Adds 0.5 before truncating to round: 3 dip at density 1.5 is 4.5, then 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
