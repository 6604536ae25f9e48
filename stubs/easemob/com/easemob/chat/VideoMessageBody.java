/*
 * Stores thumbnail path and length as given; type VIDEO.
 */
package com.easemob.chat;

import java.io.File;

/**
 * 代替环信 SDK 的 VideoMessageBody：视频消息（视频文件、缩略图、时长秒数）。
 */
public class VideoMessageBody extends FileMessageBody {
	private final String thumbnailUrl;
	private final int length;

	public VideoMessageBody(File videoFile, String thumbPath, int length) {
		super(videoFile);
		this.thumbnailUrl = thumbPath;
		this.length = length;
	}

	public String getLocalThumb() {
		return thumbnailUrl;
	}

	public int getLength() {
		return length;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.VIDEO;
	}
}
