package cn.garrora.zq.sdk.core.listener;

import cn.garrora.zq.sdk.util.ZQParamsExt;

/**
 * @Description: 连接监听接口
 */
public interface ZQConnectionListener {

	/**
	 * TLS 连接通道建立
     */
	boolean onTLSConnect(ZQParamsExt params);
	
	/**
	 * 连接成功，登录成功
     */
	void onConnect();
	
	/**
	 * 连接断开
     */
	void onDisconnect(int errorCodel);
}
