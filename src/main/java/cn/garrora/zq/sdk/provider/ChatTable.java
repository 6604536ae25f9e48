package cn.garrora.zq.sdk.provider;

/**
 * a03：聊天记录，一条消息一行。a0301 本机帐号，a0302 发送者，a0303 接收者，a0304 内容（ZQMessage 文本），
 * a0305 消息 id，a0306 时间（毫秒），a0307 存入时间，a0308 状态（-1 失败，0 发送中，1 收到，2 已发），
 * a0309 类型（general 或 subscribe）。
 */
public class ChatTable extends TableHandler {

	public static final String CREATE_SQL = "CREATE TABLE a03 (_id INTEGER PRIMARY KEY AUTOINCREMENT, a0301 TEXT, a0302 TEXT, "
			+ "a0303 TEXT, a0304 TEXT, a0305 TEXT, a0306 INTEGER, a0307 INTEGER, a0308 INTEGER DEFAULT 0, a0309 TEXT)";

	public ChatTable() {
		super("a03", UriType.CHAT_ID);
	}
}
