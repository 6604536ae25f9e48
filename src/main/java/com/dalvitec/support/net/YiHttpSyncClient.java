/*
 * Sends the request through FinalHttp.getSync, blocking the calling thread, and wraps the body.
 */
package com.dalvitec.support.net;

import net.tsz.afinal.FinalHttp;

/**
 * 在调用线程上执行请求。经 FinalHttp 发出，所以同样按系统属性 zq.server 改写地址。
 */
public class YiHttpSyncClient {

	public static final int ERROR_NETWORK = -1;

	public static YiHttpResponse execute(YiHttpRequest request) {
		Object body = new FinalHttp().getSync(request.getUrl(), request.getParams());
		// A null body becomes ERROR_NETWORK with no text; otherwise the code is 0 and the text is
		// the body's toString.
		return body == null ? new YiHttpResponse(ERROR_NETWORK, null) : new YiHttpResponse(0, body.toString());
	}
}
