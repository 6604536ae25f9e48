package com.dalvitec.support.net;

/**
 * 请求的结果：errorCode 0 为收到了应答，response 为应答正文；请求失败时 errorCode 非 0，response 为 null。
 */
public class YiHttpResponse {

	private final int errorCode;
	private final String response;

	public YiHttpResponse(int errorCode, String response) {
		this.errorCode = errorCode;
		this.response = response;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getResponse() {
		return response;
	}
}
