/*
 * Wraps a NotificationManager to clear message notifications; only the manager is kept.
 */
package cn.garrora.zq.commom;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏里的消息提醒。
 */
public class NotificationHelper {

	private final NotificationManager notificationManager;

	public NotificationHelper(Context context, NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	/** 消息都已读：收起通知栏里的提醒 */
	public void clearNotification() {
		// cancelAll removes every notification this app has posted, not only message ones.
		notificationManager.cancelAll();
	}
}
