/*
 * Callback that receives a ZQXmppFlag with the outcome of an SDK operation.
 */
package cn.garrora.zq.sdk.api;

public interface ZQXmppListener {

	void onXmppResonpse(ZQXmppFlag flag);
}
