/*
 * Keeps one peer's or group's messages in a list in memory, with an unread count; loadMoreMessages
 * pages that same list rather than reading a local database.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替环信 SDK 的 EMConversation：与一个人或一个群的会话，消息按时间先后存在内存中，带未读数。
 */
public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private EMConversationType type = EMConversationType.Chat;
	private int unreadMsgCount;

	EMConversation(String username) {
		this.username = username;
	}

	synchronized void addMessage(EMMessage message) {
		// 会话类型由第一条消息定
		if (messages.isEmpty()) {
			type = EMConversationType.values()[message.getChatType().ordinal()];
		}
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	public String getUserName() {
		return username;
	}

	public EMConversationType getType() {
		return type;
	}

	/**
	 * 会话的消息，时间从早到晚；返回的就是会话自己的列表
	 */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	/**
	 * 取 startMsgId 之前最多 pageSize 条消息；消息都在内存中，不必再从存储读入
	 */
	public synchronized List<EMMessage> loadMoreMessages(boolean fromStart, String startMsgId, int pageSize) {
		int end = messages.size();
		EMMessage start = startMsgId == null ? null : getMessage(startMsgId);
		if (start != null) {
			end = messages.indexOf(start);
		}
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - pageSize), end));
	}

	public synchronized void removeMessage(String msgId) {
		messages.remove(getMessage(msgId));
	}

	synchronized void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}
}
