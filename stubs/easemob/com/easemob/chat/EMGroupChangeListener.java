/*
 * Group application and change callbacks.
 */
package com.easemob.chat;

/**
 * 代替环信 SDK 的群事件接口：有人申请加入本账号的群、本账号的群有变化。
 */
public interface EMGroupChangeListener {
	void onApplicationReceived(String groupId, String groupName, String applicant, String reason);

	void onGroupChanged(String groupId);
}
