/*
 * Callbacks for friend requests and contact changes.
 */
package com.easemob.chat;

/**
 * 代替环信 SDK 的联系人事件接口：好友申请、对方同意或拒绝、好友增删。
 */
public interface EMContactListener {
	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);

	void onContactAdded(String username);

	void onContactDeleted(String username);
}
