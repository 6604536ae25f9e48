/*
 * Single hook that takes a jid, an int type and an impl string and returns a string.
 */
package cn.garrora.zq.sdk.api;

public interface ZQConversationDelegate {

	String prepareUpdateConversation(String jid, int type, String impl);
}
