/*
 * On each connectivity broadcast, reads the active network and tells the static callback whether
 * the connection was lost or restored. If the SDK is authenticated and the network type name
 * differs from the previous one, it disconnects and, on success, broadcasts DISCONNECT_RELOGIN;
 * otherwise it pings. When not authenticated, any available network triggers DISCONNECT_RELOGIN
 * directly.
 */
package cn.garrora.zq.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppListener;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.util.BroadcastUtils;

import com.dalvitec.support.util.YiLog;

/**
 * 网络变化通知
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Type name of the network seen by this instance's previous onReceive; null after a broadcast
	 * with no active network.
	 */
	private String lastNetworkType;

	/**
	 * 连接网络状态的回调
	 */
	private static ConnectionCallback callback;

	@Override
	public void onReceive(final Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ethernetInfo = cm.getActiveNetworkInfo();
		String networkType = ethernetInfo != null ? ethernetInfo.getTypeName()
				: "";
		YiLog.getInstance().d("1111111111111111111111111111 %s %s",
				networkType, lastNetworkType);
		// 与上一次的网络类型比较
		String previousType = lastNetworkType;
		if (ethernetInfo != null) {
			lastNetworkType = ethernetInfo.getTypeName();
		} else {
			lastNetworkType = null;
		}
		// Read once into a local so a concurrent setCallback cannot change it between the null
		// check and the call.
		ConnectionCallback currentCallback = callback;
		if (currentCallback != null) {
			if (ethernetInfo == null) {
				currentCallback.onConnectionLost();
			} else {
				currentCallback.onConnectionRestored();
			}
		}
		if (ZQXmppSDK.getInstance().isAuthed()) {
			// For example, a change from "WIFI" to "MOBILE" forces a disconnect and relogin, while
			// the same type again only sends a ping.
			if (ethernetInfo != null
					&& !ethernetInfo.getTypeName().equals(previousType)) {
				ZQXmppSDK.getInstance().disconect(new ZQXmppListener() {

					@Override
					public void onXmppResonpse(ZQXmppFlag flag) {
						if (flag.success()) {
							BroadcastUtils.sendBroadcast(context,
									"DISCONNECT_RELOGIN", null);
						}
					}
				});
			} else {
				ZQXmppSDK.getInstance().requestPing();
			}
		} else if(ethernetInfo != null) {
			BroadcastUtils.sendBroadcast(context, "DISCONNECT_RELOGIN", null);
		}
	}

	/**
	 * 设网络状态的回调
	 * 
	 * @param newCallback
	 *            ConnectionCallback
	 */
	public static void setCallback(ConnectionCallback newCallback) {
		// Static, so a single callback serves every receiver instance; passing null stops the
		// notifications.
		callback = newCallback;
	}

	/**
	 * 连接网络状态的回调接口
	 */
	public interface ConnectionCallback {

		/**
		 * 网络断开时回调
		 */
		public void onConnectionLost();

		/**
		 * 网络恢复正常时回调
		 */
		public void onConnectionRestored();
	}
}
