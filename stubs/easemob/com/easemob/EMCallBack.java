package com.easemob;

/**
 * 代替环信 SDK 的 EMCallBack：登录、退出、发送消息的结果回调。
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
