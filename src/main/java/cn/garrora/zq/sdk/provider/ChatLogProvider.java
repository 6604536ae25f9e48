package cn.garrora.zq.sdk.provider;

import android.net.Uri;

/**
 * 聊天记录表 a03 在 ZQXmppProvider 里的地址。
 */
public class ChatLogProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://" + ZQXmppProvider.authority + "/a03");
}
