/*
 * Converts between user ids and XMPP jids: getJid appends "@" plus the core's server name unless
 * an "@" is already present, and escapeJidHost keeps only the part before the first "@"; null
 * passes through both.
 */
package cn.garrora.zq.sdk.util;

import cn.garrora.zq.sdk.core.ZQCore;

/**
 * 用户 id 与 XMPP jid（uid@服务器名）的互换。
 */
public class InUtils {

	public static String getJid(String uid) {
		return uid == null || uid.contains("@") ? uid : uid + "@" + ZQCore.getServerName();
	}

	public static String escapeJidHost(String jid) {
		return jid == null ? null : jid.split("@")[0];
	}
}
