/*
 * Parceling writes only the message id, and reading looks it up again through
 * EMChatManager.findMessage. A message outside the current account's conversations, or one read
 * back after logout, therefore comes back null.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 代替环信 SDK 的 EMMessage：一条聊天消息（收发方、类型、内容、扩展属性、方向、状态）。
 * 作为 Intent 附带数据时只写消息 id，读回时从 EMChatManager 的会话中取同一条消息。
 */
public class EMMessage implements Parcelable {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;
	private final String msgId = UUID.randomUUID().toString();
	private final MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private String from;
	private String to;
	private ChatType chatType = ChatType.Chat;
	private final long msgTime = System.currentTimeMillis();

	private EMMessage(Direct direct, String from, String to, MessageBody body) {
		this.direct = direct;
		this.from = from;
		this.to = to;
		this.body = body;
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		return createSendMessage(to, new TextMessageBody(content));
	}

	/**
	 * 本账号发出的消息，发送方在 EMChatManager.sendMessage 时填上
	 */
	public static EMMessage createSendMessage(String to, MessageBody body) {
		return new EMMessage(Direct.SEND, null, to, body);
	}

	/**
	 * 发给本账号（或本账号所在群）的消息，由代替网络的一方造好后交给 EMChatManager.receiveMessage
	 */
	public static EMMessage createReceiveMessage(String from, String to, MessageBody body) {
		return new EMMessage(Direct.RECEIVE, from, to, body);
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return body.type();
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		return String.valueOf(attribute(name));
	}

	public boolean getBooleanAttribute(String name) throws EaseMobException {
		Object value = attribute(name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		throw new EaseMobException("attribute " + name + " is not a boolean");
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		try {
			return getBooleanAttribute(name);
		} catch (EaseMobException e) {
			return defaultValue;
		}
	}

	/**
	 * JSON 属性以文字存放，读时解析
	 */
	public JSONObject getJSONObjectAttribute(String name) throws EaseMobException {
		try {
			// The value stored by setAttribute(String, String) is parsed anew on each read, so
			// changes to the returned object are not kept.
			return new JSONObject(String.valueOf(attribute(name)));
		} catch (JSONException e) {
			throw new EaseMobException("attribute " + name + " is not a JSON object");
		}
	}

	private Object attribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			return EMChatManager.getInstance().findMessage(source.readString());
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
