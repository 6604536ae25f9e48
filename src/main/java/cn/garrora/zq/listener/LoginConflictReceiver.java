/*
 * Forwards every broadcast it receives to the ConflictCallback given at construction, without
 * checking the intent's action or extras.
 */
package cn.garrora.zq.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 异地登录
 */
public class LoginConflictReceiver extends BroadcastReceiver {

	private ConflictCallback callback;

	public LoginConflictReceiver(ConflictCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The callback must be non-null, because it is called without a check.
		callback.onLoginConflict();
	}

	/**
	 * 异地登录的回调接口
	 */
	public interface ConflictCallback {

		/**
		 * 异地登录时回调
		 */
		public void onLoginConflict();

	}
}
