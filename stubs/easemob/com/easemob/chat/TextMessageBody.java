/*
 * Plain text body, type TXT.
 */
package com.easemob.chat;

/**
 * 代替环信 SDK 的 TextMessageBody：文字消息。
 */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.TXT;
	}
}
