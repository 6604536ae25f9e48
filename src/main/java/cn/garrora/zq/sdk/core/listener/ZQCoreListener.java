package cn.garrora.zq.sdk.core.listener;

/**
 * @Description: 核心包处理监听接口
 */
public interface ZQCoreListener {

	/**
	 * 设备相互冲突，提示重新登录
     */
	boolean handleConflict();

	/**
	 * 路由信息(连接服务器时)
     */
	void handleRequestRoutingInfo(String xml);
}
