/*
 * Stores chat messages in table a03 through ChatLogProvider.CONTENT_URI and keeps the conversation
 * table in step. insertMsg and saveMessage both write the row first and then pass the same sender,
 * receiver, type, body and time to ConversationCleaner.updateConversation. Per-peer queries use
 * the WITH filter, which pairs a type with either direction between jid and the logged-in user id
 * from ZQXmppSDK, so that id must be set before they run. Pages come newest first, and
 * queryFromIdWithLimit continues below a given _id.
 */
package cn.garrora.zq.sdk.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.provider.ChatLogProvider;
import cn.garrora.zq.sdk.util.ZQParamsExt;
import cn.garrora.util.BroadcastUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * 聊天记录表 a03（列见 ChatTable）：存、查、改状态、删。与某人的记录是他发给我和我发给他的消息。
 */
public class ChatLogCleaner {

	/**
	 * The placeholders are filled in this order: type, jid as sender with me as receiver, then me
	 * as sender with jid as receiver. with() builds its array in exactly that order.
	 */
	private static final String WITH = "a0309 = ? AND ((a0302 = ? AND a0303 = ?) OR (a0302 = ? AND a0303 = ?))";
	private static final ChatLogCleaner instance = new ChatLogCleaner();

	public static ChatLogCleaner getInstance() {
		return instance;
	}

	/** 我发出的一条消息：存下，并记进与对方的会话 */
	public void insertMsg(Context context, String id, String body, String from, String to, String type, Date time,
			int status) {
		// time must not be null. Its milliseconds go both to the row and to the conversation, so
		// the two agree.
		insert(context, id, body, from, to, type, time.getTime(), status);
		ConversationCleaner.getInstance().updateConversation(context, from, to, type, body, time.getTime());
	}

	/** 收到的一条消息（键见 ZQParamsExt）：存下，记进会话，通知正在看的界面 */
	public void saveMessage(Context context, ZQParamsExt params) {
		// Reads the keys "from", "time", "id", "body", "to" and "msgtype" from params.
		String from = params.getParam("from");
		long time = params.getLongParam("time");
		insert(context, params.getParam("id"), params.getParam("body"), from, params.getParam("to"),
				params.getParam("msgtype"), time, ZQXmppConstant.CHAT_STATUS_RECEIVED);
		ConversationCleaner.getInstance().updateConversation(context, from, params.getParam("to"),
				params.getParam("msgtype"), params.getParam("body"), time);
		// The broadcast carries the sender under "sender", so a receiver can tell whose
		// conversation changed.
		BroadcastUtils.sendBroadcast(context, ZQXmppConstant.NOTIFICATION_ON_MESSAGE_RECEIVED,
				Collections.singletonMap("sender", from));
	}

	private void insert(Context context, String id, String body, String from, String to, String type, long time, int status) {
		ContentValues values = new ContentValues();
		// a0301 records which local account owns the row.
		values.put("a0301", ZQXmppSDK.getInstance().getUserId());
		values.put("a0302", from);
		values.put("a0303", to);
		values.put("a0304", body);
		values.put("a0305", id);
		// A zero message time falls back to the current time. a0307 is always the store time, so
		// a0306 and a0307 can differ for received messages.
		values.put("a0306", time == 0 ? System.currentTimeMillis() : time);
		values.put("a0307", System.currentTimeMillis());
		values.put("a0308", status);
		values.put("a0309", type);
		context.getContentResolver().insert(ChatLogProvider.CONTENT_URI, values);
	}

	/** 消息 id 的状态改为 status（见 ZQXmppConstant.CHAT_STATUS_*） */
	public void updateMessageStatus(Context context, String id, int status) {
		ContentValues values = new ContentValues();
		values.put("a0308", status);
		// Changes every row carrying this message id.
		context.getContentResolver().update(ChatLogProvider.CONTENT_URI, values, "a0305 = ?", new String[] { id });
	}

	/** 第 rowId 行换上新的消息 id */
	public void updateMsgId(Context context, String id, long rowId) {
		ContentValues values = new ContentValues();
		values.put("a0305", id);
		// The appended rowId makes TableHandler add "_id = rowId" to the where clause, so only
		// that row changes.
		context.getContentResolver().update(ContentUris.withAppendedId(ChatLogProvider.CONTENT_URI, rowId), values, null, null);
	}

	public Cursor queryMsg(Context context, String id) {
		return context.getContentResolver().query(ChatLogProvider.CONTENT_URI, null, "a0305 = ?", new String[] { id }, null);
	}

	/** 与 jid 的最近 limit 条，新的在前 */
	public Cursor queryWithLimit(Context context, int limit, String jid, String type) {
		// LIMIT rides on the sort order because ContentResolver.query takes no limit argument.
		// SQLite then gets "ORDER BY a0306 DESC, _id DESC LIMIT n", and _id breaks ties between
		// equal times.
		return context.getContentResolver().query(ChatLogProvider.CONTENT_URI, null, WITH, with(jid, type),
				"a0306 DESC, _id DESC LIMIT " + limit);
	}

	/** 与 jid 的、第 rowId 行之前的 limit 条，新的在前 */
	public Cursor queryFromIdWithLimit(Context context, int rowId, int limit, String jid, String type) {
		// copyOf pads the five WITH arguments to six, and slot 5 takes rowId for the extra "_id <
		// ?". With rowId 120 and limit 20, this returns up to 20 older rows, all with _id below
		// 120.
		String[] args = Arrays.copyOf(with(jid, type), 6);
		args[5] = String.valueOf(rowId);
		return context.getContentResolver().query(ChatLogProvider.CONTENT_URI, null, WITH + " AND _id < ?", args,
				"a0306 DESC, _id DESC LIMIT " + limit);
	}

	public int countMsg(Context context, String jid, String type) {
		Cursor cursor = context.getContentResolver().query(ChatLogProvider.CONTENT_URI, new String[] { "COUNT(*)" }, WITH,
				with(jid, type), null);
		try {
			// COUNT(*) yields one row. A null cursor or an empty result gives 0.
			return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private String[] with(String jid, String type) {
		String me = ZQXmppSDK.getInstance().getUserId();
		// The order must match the placeholders in WITH. A swapped pair would select the wrong
		// direction.
		return new String[] { type, jid, me, me, jid };
	}

	/** 删掉第 primary 行 */
	public void removeMsg(Context context, String primary) {
		// primary is the row _id as text. A non-numeric value makes Long.parseLong throw
		// NumberFormatException on the caller's thread.
		context.getContentResolver().delete(ContentUris.withAppendedId(ChatLogProvider.CONTENT_URI, Long.parseLong(primary)),
				null, null);
	}

	public void removeRecord(Context context, String id, String from, String to, String type) {
		// All four values must match, so the same message id in another direction or type is left
		// alone.
		context.getContentResolver().delete(ChatLogProvider.CONTENT_URI, "a0305 = ? AND a0302 = ? AND a0303 = ? AND a0309 = ?",
				new String[] { id, from, to, type });
	}

	public void removeAll(Context context) {
		// Clears every chat row, whatever a0301 account owns it.
		context.getContentResolver().delete(ChatLogProvider.CONTENT_URI, null, null);
	}
}
