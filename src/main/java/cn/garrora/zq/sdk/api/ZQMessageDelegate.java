/*
 * Message hooks: one takes a jid, type and impl and returns a string; the other takes id, tid,
 * sender and status.
 */
package cn.garrora.zq.sdk.api;

public interface ZQMessageDelegate {

	String prepareInsertMessage(String jid, String type, String impl);
	
	void prepareRemoveMessage(String id, String tid, String from, String status);
}
