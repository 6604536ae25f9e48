package cn.garrora.zq.sdk.provider;

/**
 * ZQXmppProvider 的 URI 类型：每张表一段连续的编号，按 名片、会话、聊天 的顺序，每段以 LIVE_FOLDER 结尾。
 */
public enum UriType {
	VCARD, VCARD_ID, LIVE_FOLDER_VCARD, MESSAGE, MESSAGE_ID, LIVE_FOLDER_MESSAGE, CHAT, CHAT_ID, LIVE_FOLDER_CHAT;

	public int getCode() {
		return ordinal() + 1;
	}
}
