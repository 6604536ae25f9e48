package com.easemob.easeui.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.exceptions.EaseMobException;

/**
 * 代替环信 EaseUI 的 EaseNotifier：新消息的提醒。应用在后台时发通知栏通知；按设置响铃、振动，一秒内只提醒一次。
 */
public class EaseNotifier {
	private static final int NOTIFY_ID = 341;
	private final Context context;
	private long lastNotifyTime;

	public EaseNotifier(Context context) {
		this.context = context;
	}

	public synchronized void onNewMsg(EMMessage message) {
		if (!EaseUI.getInstance().hasForegroundActivies()) {
			sendNotification(message);
		}
		viberateAndPlayTone(message);
	}

	private void sendNotification(EMMessage message) {
		String sender;
		try {
			// 应用在通知前放入的发送人昵称
			sender = message.getStringAttribute("NAME");
		} catch (EaseMobException e) {
			sender = message.getFrom();
		}
		String text = message.getType() == EMMessage.Type.TXT ? ((TextMessageBody) message.getBody()).getMessage()
				: "[" + message.getType() + "]";
		int icon = context.getApplicationInfo().icon;
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(sender)
				.setContentText(text)
				.setTicker(sender + ": " + text)
				.setWhen(message.getMsgTime())
				.setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, builder.build());
	}

	public synchronized void viberateAndPlayTone(EMMessage message) {
		long now = System.currentTimeMillis();
		if (now - lastNotifyTime < 1000) {
			return;
		}
		lastNotifyTime = now;
		EaseUI.EaseSettingsProvider settings = EaseUI.getInstance().getSettingsProvider();
		if (settings == null || settings.isMsgVibrateAllowed(message)) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		if (settings == null || settings.isMsgSoundAllowed(message)) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}
}
