/*
 * File body reporting type IMAGE.
 */
package com.easemob.chat;

import java.io.File;

/**
 * 代替环信 SDK 的 ImageMessageBody：图片消息。
 */
public class ImageMessageBody extends FileMessageBody {
	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.IMAGE;
	}
}
