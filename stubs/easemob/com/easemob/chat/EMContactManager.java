/*
 * Holds only the listener. addContact checks login and sends no request anywhere, and
 * deleteContact fires onContactDeleted straight to the listener.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

/**
 * 代替环信 SDK 的 EMContactManager：好友申请与好友增删，结果交给联系人事件接口。
 * 好友名单由应用的服务器保存，这里不另存；对方的申请、同意与拒绝由代替网络的一方
 * 调用 onInvited / onAgreed / onRefused 送来。
 */
public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/**
	 * 申请发给对方，对方不在本进程
	 */
	public void addContact(String username, String reason) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
	}

	public void deleteContact(String username) throws EaseMobException {
		EMChatManager.getInstance().checkLoggedIn();
		if (listener != null) {
			listener.onContactDeleted(username);
		}
	}

	void acceptInvitation(String username) {
		if (listener != null) {
			listener.onContactAdded(username);
		}
	}

	/**
	 * 代替网络：username 申请加本账号为好友
	 */
	public void onInvited(String username, String reason) {
		if (listener != null) {
			listener.onContactInvited(username, reason);
		}
	}

	/**
	 * 代替网络：username 同意了本账号的申请
	 */
	public void onAgreed(String username) {
		if (listener != null) {
			listener.onContactAgreed(username);
		}
	}

	/**
	 * 代替网络：username 拒绝了本账号的申请
	 */
	public void onRefused(String username) {
		if (listener != null) {
			listener.onContactRefused(username);
		}
	}
}
