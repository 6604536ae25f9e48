/*
 * Keeps accounts, conversations and listeners only in process memory with no server behind them,
 * unlike the Easemob SDK, which talks to its chat server. Outgoing messages are stored by
 * sendMessage and incoming ones arrive only through receiveMessage. Conversations survive logout
 * but not a later init, which clears every account.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 代替环信 SDK 的 EMChatManager：进程内的登录与消息服务。
 * 登录接受应用给出的账号；每个账号的会话与消息存在内存中，退出后再登录仍在。
 * sendMessage 存下消息、标记已发送并回调；发给本账号的消息由代替网络的一方（测试、服务端替身）
 * 交给 receiveMessage，它进入会话、计入未读并通知已注册的 EMEventListener。
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, Map<String, EMConversation>> accounts = new HashMap<String, Map<String, EMConversation>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private String currentUser;
	private Map<String, EMConversation> conversations;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * 进程启动时调用：内存中的账号、会话、群与监听都从空开始
	 */
	public synchronized void init() {
		accounts.clear();
		listeners.clear();
		logout();
	}

	/**
	 * 结果回调在主线程
	 */
	public void login(String username, String password, final EMCallBack callback) {
		// Any username is accepted and the password is never read, unlike the SDK, which checks
		// the account with its server; the callback posted to the main looper only ever gets
		// onSuccess.
		synchronized (this) {
			currentUser = username;
			conversations = accounts.get(username);
			if (conversations == null) {
				conversations = new LinkedHashMap<String, EMConversation>();
				accounts.put(username, conversations);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	public synchronized void logout() {
		currentUser = null;
		conversations = null;
		EMGroupManager.getInstance().clear();
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	public boolean isConnected() {
		return isLoggedIn();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	synchronized void checkLoggedIn() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
	}

	/**
	 * 会话都在内存中，无须读入
	 */
	public void loadAllConversations() {
	}

	/**
	 * 没有时新建一个空会话；未登录时给一个不保存的空会话
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations == null ? null : conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			if (conversations != null) {
				conversations.put(username, conversation);
			}
		}
		return conversation;
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return conversations == null ? new HashMap<String, EMConversation>()
				: new LinkedHashMap<String, EMConversation>(conversations);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	synchronized EMMessage findMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	private void notify(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
				if (entry.getValue().contains(event)) {
					targets.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(event, data));
		}
	}

	/**
	 * 存进收方（群聊为群）的会话并标记已发送；未登录时标记失败
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		// Delivery ends here: the message is stored locally and marked SUCCESS at once, with no
		// network send and no onProgress call.
		synchronized (this) {
			if (currentUser != null) {
				message.setFrom(currentUser);
				message.direct = EMMessage.Direct.SEND;
				getConversation(message.getTo()).addMessage(message);
				message.status = EMMessage.Status.SUCCESS;
			} else {
				message.status = EMMessage.Status.FAIL;
			}
		}
		if (callback == null) {
			return;
		}
		if (message.status == EMMessage.Status.SUCCESS) {
			callback.onSuccess();
		} else {
			callback.onError(-1, "not logged in");
		}
	}

	/**
	 * 代替网络送来一条消息：单聊须发给本账号，群聊须是本账号所在且未屏蔽的群，
	 * 否则不收并返回 false
	 */
	public boolean receiveMessage(EMMessage message) {
		synchronized (this) {
			if (currentUser == null) {
				return false;
			}
			String conversationId;
			if (message.getChatType() == EMMessage.ChatType.Chat) {
				if (!currentUser.equals(message.getTo())) {
					return false;
				}
				conversationId = message.getFrom();
			} else {
				if (!EMGroupManager.getInstance().acceptsMessagesOf(message.getTo())) {
					return false;
				}
				conversationId = message.getTo();
			}
			message.direct = EMMessage.Direct.RECEIVE;
			getConversation(conversationId).addMessage(message);
		}
		notify(EMNotifierEvent.Event.EventNewMessage, message);
		return true;
	}

	/**
	 * 已读回执发给对方；对方不在本进程，本地无事可做
	 */
	public void ackMessageRead(String username, String msgId) throws EaseMobException {
		checkLoggedIn();
	}

	public void clearConversation(String username) {
		EMConversation conversation;
		synchronized (this) {
			conversation = conversations == null ? null : conversations.get(username);
		}
		if (conversation != null) {
			conversation.clear();
			notify(EMNotifierEvent.Event.EventConversationListChanged, null);
		}
	}

	public void deleteAllConversation() {
		synchronized (this) {
			if (conversations == null) {
				return;
			}
			conversations.clear();
		}
		notify(EMNotifierEvent.Event.EventConversationListChanged, null);
	}

	public void acceptInvitation(String username) throws EaseMobException {
		checkLoggedIn();
		EMContactManager.getInstance().acceptInvitation(username);
	}

	/**
	 * 拒绝发给对方，对方不在本进程
	 */
	public void refuseInvitation(String username) throws EaseMobException {
		checkLoggedIn();
	}
}
