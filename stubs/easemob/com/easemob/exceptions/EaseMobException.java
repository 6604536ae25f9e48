package com.easemob.exceptions;

/**
 * 代替环信 SDK 的 EaseMobException：未登录、缺少消息属性等失败。
 */
public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
