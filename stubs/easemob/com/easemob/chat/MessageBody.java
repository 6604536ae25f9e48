package com.easemob.chat;

/**
 * 代替环信 SDK 的 MessageBody：消息内容的基类，各子类对应一种消息类型。
 */
public abstract class MessageBody {
	abstract EMMessage.Type type();
}
