/*
 * Pairs an event type with its payload object.
 */
package com.easemob;

/**
 * 代替环信 SDK 的 EMNotifierEvent：事件类型及其数据（新消息时为 EMMessage）。
 */
public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
