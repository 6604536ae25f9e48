/*
 * Callback interface for three connection events: connect, conflict and disconnect, none with
 * arguments.
 */
package cn.garrora.zq.sdk.api;

public interface ZQConntectionDelegate {

	void onConnect();

	void onConflict();
	
	void onDisconnect();
}
