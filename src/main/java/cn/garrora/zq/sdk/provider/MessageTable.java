package cn.garrora.zq.sdk.provider;

/**
 * a02：会话，一个对方（jid）和类型一行。a0201 最后一条的发送者，a0202 对方 jid，a0203 最后一条内容，
 * a0204 未读数，a0205 类型（0 系统，1 聊天，2 关注，3 推送求助），a0206 时间（毫秒）。
 */
public class MessageTable extends TableHandler {

	public static final String CREATE_SQL = "CREATE TABLE a02 (_id INTEGER PRIMARY KEY AUTOINCREMENT, a0201 TEXT, a0202 TEXT, "
			+ "a0203 TEXT, a0204 INTEGER DEFAULT 0, a0205 INTEGER, a0206 INTEGER)";

	public MessageTable() {
		super("a02", UriType.MESSAGE_ID);
	}
}
