/*
 * Callback that receives the outcome of an asynchronous request as a YiHttpResponse.
 */
package com.dalvitec.support.listener;

import com.dalvitec.support.net.YiHttpResponse;

/**
 * 异步请求的结果回调。
 */
public interface YiHttpResponseListener {

	void onHttpResponse(YiHttpResponse response);
}
