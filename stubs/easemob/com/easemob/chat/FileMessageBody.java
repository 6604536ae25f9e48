/*
 * getFileName derives the name from the stored absolute path.
 */
package com.easemob.chat;

import java.io.File;

/**
 * 代替环信 SDK 的 FileMessageBody：文件消息，也是图片、视频消息的基类。
 * 本替身在进程内收发，不上传文件，所以只有本地路径；远程地址与密钥没有服务器给出，为 null。
 */
public class FileMessageBody extends MessageBody {
	private final String localUrl;

	public FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return new File(localUrl).getName();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return null;
	}

	public String getSecret() {
		return null;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.FILE;
	}
}
