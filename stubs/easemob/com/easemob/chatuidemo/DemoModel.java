package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 代替环信 demo 的 DemoModel：新消息提醒设置（声音、振动）与当前账号，存在 SharedPreferences 中。
 */
public class DemoModel {
	private static final String KEY_MSG_SOUND = "shared_key_setting_sound";
	private static final String KEY_MSG_VIBRATE = "shared_key_setting_vibrate";
	private static final String KEY_CURRENT_USER = "shared_key_current_username";
	private final SharedPreferences preferences;

	public DemoModel(Context context) {
		preferences = context.getSharedPreferences("easemob_demo", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(KEY_MSG_SOUND, true);
	}

	public void setSettingMsgSound(boolean enabled) {
		preferences.edit().putBoolean(KEY_MSG_SOUND, enabled).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(KEY_MSG_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean enabled) {
		preferences.edit().putBoolean(KEY_MSG_VIBRATE, enabled).commit();
	}

	public void setCurrentUserName(String username) {
		preferences.edit().putString(KEY_CURRENT_USER, username).commit();
	}

	public String getCurrentUserName() {
		return preferences.getString(KEY_CURRENT_USER, null);
	}
}
