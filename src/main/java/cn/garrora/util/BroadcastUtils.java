/*
 * Builds and sends intents for in-app broadcasts. One method sends a generic intent from a string
 * map. The others send location success or failure messages keyed by TYPE, where a failure carries
 * ERROR set to true in place of LOCATION.
 */
package cn.garrora.util;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.LocationBean;

/**
 * 应用内广播。定位结果带 TYPE（请求定位的功能点）和 LOCATION，定位失败带 TYPE 和 ERROR。
 */
public class BroadcastUtils {

	public static void sendBroadcast(Context context, String action, Map<String, String> extras) {
		Intent intent = new Intent(action);
		// A null map sends the action with no extras.
		if (extras != null) {
			for (Map.Entry<String, String> e : extras.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		context.sendBroadcast(intent);
	}

	public static void sendLocationBroadcast(Context context, String action, LocationBean location, ZqFeature type) {
		Intent intent = new Intent(action);
		intent.putExtra("TYPE", type);
		intent.putExtra("LOCATION", location);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void sendErrorBroadcast(Context context, String action, ZqFeature type) {
		Intent intent = new Intent(action);
		intent.putExtra("TYPE", type);
		intent.putExtra("ERROR", true);
		context.sendBroadcast(intent);
	}
}
