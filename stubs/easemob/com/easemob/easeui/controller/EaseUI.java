package com.easemob.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替环信 EaseUI 的 EaseUI：新消息提醒器，以及在前台的界面（有界面在前台时新消息不发通知栏通知）。
 */
public class EaseUI {
	private static EaseUI instance;
	private final List<Activity> activityList = new ArrayList<Activity>();
	private EaseNotifier notifier;
	private EaseSettingsProvider settingsProvider;

	/**
	 * 新消息是否响铃、振动
	 */
	public interface EaseSettingsProvider {
		boolean isMsgSoundAllowed(EMMessage message);

		boolean isMsgVibrateAllowed(EMMessage message);
	}

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	/**
	 * In this stub, init only creates the notifier and empties the foreground list, and it returns
	 * nothing. The EaseUI library's init also initializes the chat SDK and its options, and it
	 * returns whether that succeeded.
	 */
	public synchronized void init(Context context) {
		notifier = new EaseNotifier(context.getApplicationContext());
		activityList.clear();
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}

	public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
		this.settingsProvider = settingsProvider;
	}

	public EaseSettingsProvider getSettingsProvider() {
		return settingsProvider;
	}

	public synchronized void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	public synchronized boolean hasForegroundActivies() {
		return !activityList.isEmpty();
	}
}
