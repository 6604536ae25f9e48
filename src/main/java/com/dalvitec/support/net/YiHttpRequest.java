/*
 * Holds a target URL and its parameters in one AjaxParams object; getParams returns that object
 * itself, so callers see every parameter added so far.
 */
package com.dalvitec.support.net;

import net.tsz.afinal.http.AjaxParams;

/**
 * 一个 HTTP 请求：地址与按放入顺序的参数（GET 时编进查询串）。
 */
public class YiHttpRequest {

	public enum YiHttpRequestMode {
		MODE_GET
	}

	private final String url;
	private final AjaxParams params = new AjaxParams();

	public YiHttpRequest(String url, YiHttpRequestMode mode) {
		this.url = url;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addParam(String key, int value) {
		// Numbers are stored as their decimal text.
		params.put(key, String.valueOf(value));
	}

	public String getUrl() {
		return url;
	}

	public AjaxParams getParams() {
		return params;
	}
}
