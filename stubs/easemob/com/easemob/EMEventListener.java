package com.easemob;

/**
 * 代替环信 SDK 的 EMEventListener：经 EMChatManager.registerEventListener 注册，收到所订阅的事件。
 */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
