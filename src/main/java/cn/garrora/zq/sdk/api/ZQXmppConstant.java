/*
 * Shared constants and process-wide settings for the XMPP SDK. They cover client identity
 * (platform, OS version string, resource) and mutable statics (VERSION, VERSION_CODE, CHANNEL,
 * NETWORK, USERID) that hold their defaults until assigned at runtime. They also hold chat type
 * strings, message status and category codes, key names, server host and port, and notification
 * names.
 */
package cn.garrora.zq.sdk.api;

import android.os.Build;

public class ZQXmppConstant {

	public static final String PLATFORM = "android";

	/**
	 * Concatenated without a space, so an OS release string "9" gives "Android9".
	 */
	public static final String PHONEVERSION = "Android"+Build.VERSION.RELEASE;
	
	public static final String RESOURCE = "phone";

	/**
	 * Empty until setVersion is called; anything reading it earlier gets "".
	 */
	public static String VERSION = "";

	public static int VERSION_CODE = 0;

	public static String CHANNEL = "0";
	
	public static String NETWORK = "";

	public static final String YES = "1";

	public static final String NO = "0";

	/**
	 * Matches exactly eleven characters: "1", one character from the bracket class, then nine
	 * digits; a second digit of 2 fails.
	 */
	public static final String REGEXP_PHONE = "^1[3|4|5|7|8]\\d{9}$";

	public static final int FEMALE = 0;
	
	public static final int MALE = 1;
	
	public static final String NEAR_HLEP = "NEAR_HLEP";
	
	public static final String NEAR_SERVICE = "NEAR_SERVICE";
	
	public static final String PUSH_HELP = "push help";
	
	public static final String CHAT_TYPE_TEXT = "chat_type_text";//文本消息

	public static final String CHAT_TYPE_IMAGE = "chat_type_image";//图片消息
	
	public static final String CHAT_TYPE_BIG_EMO = "chat_type_big_emo";//大表情消息

	public static final String CHAT_TYPE_VOICE = "chat_type_voice";//语音消息
	
	public static final String CHAT_TYPE_ADDRESS = "chat_type_address";//地址消息
	
	public static final String CHAT_TYPE_CARD = "chat_type_card";//名片消息
	
	public static final String CHAT_SUBSCRIBE = "subscribe";//关注
	
	public static final String CHAT_GENERAL = "general";//普通消息

	/**
	 * Chat send status codes, -1 for an error through 2 for sent.
	 */
	public static final int CHAT_STATUS_ERROR = -1;

	public static final int CHAT_STATUS_SENDING = 0;

	public static final int CHAT_STATUS_RECEIVED = 1;

	public static final int CHAT_STATUS_SENT = 2;

	/**
	 * Message category codes; they share numeric values with the MESSAGE_DEALTED/UNDEALT handling
	 * codes, so the two sets must not be mixed.
	 */
	public static final int MESSAGE_SYSTEM  = 0;//系统消息
	
	public static final int MESSAGE_CHAT_RECORD  = 1;//聊天消息
	
	public static final int MESSAGE_SUBSCRIBE  = 2;//关注消息

	public static final int MESSAGE_PUSH_HELP  = 3;//推送求助

	public static final int MESSAGE_DEALTED  = 0;//已处理
	
	public static final int MESSAGE_UNDEALT  = 1;//未处理

	public static final String KEY_USERID = "userid";

	public static final String KEY_USERNAME = "username";
	
	public static final String KEY_PASSWD = "password";

	public static final String KEY_SMSCODE = "smscode";

	public static final String KEY_PLATFORM = "platform";

	public static final String KEY_VERSION = "version";

	public static final String KEY_CHANNEL = "channel";

	public static final String KEY_NICKNAME = "nickname";

	public static final String KEY_AUTO_LOGIN = "autologin";

	/**
	 * Has no setter here and is assigned directly by whatever code sets the current user.
	 */
	public static String USERID = "";

	public static final String UID = "UID";
	
	public static final String ZQSDK_SP = "ZQSDK_SP";

	public static final String ZQSDK_SP_LIST = "ZQSDK_SP_LIST";

	public static final String IP = "203.0.113.10";
	
	public static final String LOCALHOST = "company.example";
	
	/**
	 * The standard XMPP client port.
	 */
	public static final int PORT = 5222;
	
	//用户地理位置
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGTITUDE = "LONGTITUDE";
	
	public static final String NOTIFICATION_ON_AUTHED = "NOTIFICATION_ON_AUTHED";

	public static final String NOTIFICATION_ON_MESSAGE_RECEIVED = "NOTIFICATION_ON_MESSAGE_RECEIVED";

	public static final String NOTIFICATION_ON_UNREAD_MSG_UPDATED = "NOTIFICATION_ON_UNREAD_MSG_UPDATED";

	public static final String NOTIFICATION_ON_CONVERSATION_TYPE_UPDATED = "NOTIFICATION_ON_CONVERSATION_TYPE_UPDATED";
	
	public static final String NOTIFICATION_ON_PUSH_HELP_TYPE_UPDATED = "NOTIFICATION_ON_PUSH_HELP_TYPE_UPDATED";

	public static final String NOTIFICATION_ON_CONVERSATION_UPDATED = "NOTIFICATION_ON_CONVERSATION_UPDATED";

	/**
	 * These setters overwrite process-wide statics, so the latest call wins for every later
	 * reader.
	 */
	public static void setVersion(String version) {
		VERSION = version;
	}

	public static void setVersionCode(int versionCode) {
		VERSION_CODE = versionCode;
	}

	public static void setNetWork(String network) {
		NETWORK = network;
	}

	public static void setChannel(String channel) {
		CHANNEL = channel;
	}
}
