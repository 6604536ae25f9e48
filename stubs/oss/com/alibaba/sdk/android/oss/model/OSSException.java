package com.alibaba.sdk.android.oss.model;

/**
 * 代替阿里云 OSS Android SDK 1.x 的上传失败异常（由 cn.garrora.util.OssStorage 交给 SaveCallback.onFailure）。
 */
public class OSSException extends Exception {

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
