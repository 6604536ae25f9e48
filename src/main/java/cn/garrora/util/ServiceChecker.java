/*
 * Scans the running services reported by ActivityManager and returns true on the first one whose
 * class name matches exactly.
 */
package cn.garrora.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 按类名判断本应用的某个服务是否在运行
 */
public class ServiceChecker {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service rather than a limited number.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
