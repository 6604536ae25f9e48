/*
 * Keeps one a02 row per peer jid and type, holding the last message, its time and an unread count.
 * Both updateConversation methods go through upsert, which reads the current count and then either
 * updates with the count plus the increment or inserts a new row. It broadcasts
 * NOTIFICATION_ON_CONVERSATION_UPDATED after an update and
 * NOTIFICATION_ON_CONVERSATION_TYPE_UPDATED after an insert. Unread totals are SUM queries over
 * a0204, and search matches names through a sub-select on the card table a01.
 */
package cn.garrora.zq.sdk.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.provider.ZQXmppProvider;
import cn.garrora.util.BroadcastUtils;

import java.util.Collections;
import java.util.List;

/**
 * 会话表 a02（列见 MessageTable）：一个对方和类型一行，记最后一条消息和未读数。
 */
public class ConversationCleaner {

	private static final Uri CONTENT_URI = Uri.parse("content://" + ZQXmppProvider.authority + "/a02");
	/**
	 * Arguments go jid first, then the type as a string.
	 */
	private static final String BY_JID_TYPE = "a0202 = ? AND a0205 = ?";
	private static final ConversationCleaner instance = new ConversationCleaner();

	public static ConversationCleaner getInstance() {
		return instance;
	}

	/** 一条消息（from 发给 to）记进与对方的会话；别人发来的记一条未读 */
	public void updateConversation(Context context, String from, String to, String type, String body, long time) {
		boolean mine = TextUtils.equals(from, ZQXmppSDK.getInstance().getUserId());
		// The string type CHAT_SUBSCRIBE maps to MESSAGE_SUBSCRIBE. Every other type maps to
		// MESSAGE_CHAT_RECORD.
		upsert(context, from, mine ? to : from, ZQXmppConstant.CHAT_SUBSCRIBE.equals(type) ? ZQXmppConstant.MESSAGE_SUBSCRIBE
				: ZQXmppConstant.MESSAGE_CHAT_RECORD, body, mine ? 0 : 1, time);
	}

	/** 会话 jid 的最后一条换成 body，未读数加 unread */
	public void updateConversation(Context context, String jid, int type, String body, int unread, long time) {
		// Passes jid as both sender and peer, so a0201 becomes jid.
		upsert(context, jid, jid, type, body, unread, time);
	}

	private void upsert(Context context, String from, String jid, int type, String body, int unread, long time) {
		ContentResolver resolver = context.getContentResolver();
		String[] args = { jid, String.valueOf(type) };
		ContentValues values = new ContentValues();
		values.put("a0201", from);
		values.put("a0203", body);
		// A zero time becomes the current time.
		values.put("a0206", time == 0 ? System.currentTimeMillis() : time);
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "a0204" }, BY_JID_TYPE, args, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				// Read-then-write: a stored 3 plus unread 1 stores 4. Two upserts for the same row
				// on different threads could both read 3.
				values.put("a0204", cursor.getInt(0) + unread);
				resolver.update(CONTENT_URI, values, BY_JID_TYPE, args);
				BroadcastUtils.sendBroadcast(context, ZQXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
				// Returning here skips the insert below; finally still closes the cursor.
				return;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Key columns and the initial count are set only on insert, because an update never
		// changes which row it is.
		values.put("a0202", jid);
		values.put("a0205", type);
		values.put("a0204", unread);
		resolver.insert(CONTENT_URI, values);
		BroadcastUtils.sendBroadcast(context, ZQXmppConstant.NOTIFICATION_ON_CONVERSATION_TYPE_UPDATED, null);
	}

	/** 会话的未读数设为 unread（0 即已读） */
	public void setDealt(Context context, String jid, int type, String body, int unread, long time) {
		ContentValues values = new ContentValues();
		values.put("a0204", unread);
		// The broadcast goes out only when a row actually changed.
		if (context.getContentResolver().update(CONTENT_URI, values, BY_JID_TYPE,
				new String[] { jid, String.valueOf(type) }) > 0) {
			BroadcastUtils.sendBroadcast(context, ZQXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
		}
	}

	public void clearUnread(Context context, String jid, int type) {
		// clearUnread sets the count to 0; body and time are passed as placeholders.
		setDealt(context, jid, type, "", 0, 0L);
	}

	public int countUnread(Context context, String jid) {
		// Sums across every type for this jid.
		return sum(context, "a0202 = ?", new String[] { jid });
	}

	public int countUnreadByType(Context context, int type) {
		return sum(context, "a0205 = ?", new String[] { String.valueOf(type) });
	}

	/** 除 jids 之外所有会话的未读数；null 为全部 */
	public int countUnreadExcept(Context context, List<String> jids) {
		if (jids == null || jids.isEmpty()) {
			// A null where sums all rows.
			return sum(context, null, null);
		}
		// Builds one ? per jid. For example, two jids give "a0202 NOT IN (?,?)", with the list as
		// arguments.
		return sum(context, "a0202 NOT IN (" + TextUtils.join(",", Collections.nCopies(jids.size(), "?")) + ")",
				jids.toArray(new String[jids.size()]));
	}

	private int sum(Context context, String where, String[] args) {
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] { "SUM(a0204)" }, where, args, null);
		try {
			// A null cursor or no row gives 0.
			return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 全部会话，最近的在前 */
	public Cursor queryAll(Context context) {
		return context.getContentResolver().query(CONTENT_URI, null, null, null, "a0206 DESC");
	}

	public Cursor queryByType(Context context, int type) {
		return context.getContentResolver().query(CONTENT_URI, null, "a0205 = ?", new String[] { String.valueOf(type) },
				"a0206 DESC");
	}

	/** 对方名片上的名字、昵称、备注或最后一条内容里有 text 的会话，最近的在前；type 小于 0 为各类型 */
	public Cursor search(Context context, String text, int type) {
		if (TextUtils.isEmpty(text)) {
			// Empty text falls back to a plain listing, with or without the type filter.
			return type < 0 ? queryAll(context) : queryByType(context, type);
		}
		String like = "%" + text + "%";
		// The sub-select finds uids in a01 whose a0103, a0104 or a0116 match, and keeps
		// conversations whose a0202 is one of them. It names a01 directly, so it works only when
		// a01 is in the same database as a02.
		String where = "(a0203 LIKE ? OR a0202 IN (SELECT a0101 FROM a01 WHERE a0103 LIKE ? OR a0104 LIKE ? OR a0116 LIKE ?))";
		if (type < 0) {
			return context.getContentResolver().query(CONTENT_URI, null, where, new String[] { like, like, like, like },
					"a0206 DESC");
		}
		return context.getContentResolver().query(CONTENT_URI, null, where + " AND a0205 = ?",
				new String[] { like, like, like, like, String.valueOf(type) }, "a0206 DESC");
	}

	public void remove(Context context, String jid, int type) {
		// Broadcasts even when nothing matched the delete.
		context.getContentResolver().delete(CONTENT_URI, BY_JID_TYPE, new String[] { jid, String.valueOf(type) });
		BroadcastUtils.sendBroadcast(context, ZQXmppConstant.NOTIFICATION_ON_CONVERSATION_UPDATED, null);
	}

	public void removeAll(Context context) {
		// Unlike remove, sends no broadcast.
		context.getContentResolver().delete(CONTENT_URI, null, null);
	}
}
