package cn.garrora.zq.sdk.core.listener;

import cn.garrora.zq.sdk.util.ZQParamsExt;

import java.util.List;

/**
 * @Description: 消息监听接口
 */
public interface ZQMessageListener {

	/**
	 * 消息处理
     */
	void handleMessage(ZQParamsExt params);

	/**
	 * 回应消息是否收到
     */
	void handleMessageReceipt(ZQParamsExt params);

	/**
	 * 可帮忙用户线上推荐
     */
	void handleMessageRecommendHelpList(List<ZQParamsExt> list);
}
