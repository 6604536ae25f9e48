package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/**
 * 代替阿里云 OSS Android SDK 1.x 的上传回调（cn.garrora.util.OssStorage 上传图片时调用）。
 */
public abstract class SaveCallback {

	public abstract void onSuccess(String objectKey);

	public abstract void onProgress(String objectKey, int byteCount, int totalSize);

	public abstract void onFailure(String objectKey, OSSException ossException);
}
