package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替环信 demo 的 InviteMessgeDao：好友与入群申请的读写（新的在前），以及申请的未读数。
 */
public class InviteMessgeDao {

	/**
	 * 库的 Context 由 DemoHelper.init 经 DemoDBManager.init 设好
	 */
	public InviteMessgeDao(Context context) {
	}

	/**
	 * 存一条申请，返回它的 id
	 */
	public int saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("groupid", message.getGroupId());
		values.put("groupname", message.getGroupName());
		values.put("reason", message.getReason());
		values.put("time", message.getTime());
		values.put("status", message.getStatus().ordinal());
		values.put("isRead", message.getIsRead());
		return (int) DemoDBManager.getInstance().getDatabase().insert(DemoDBManager.TABLE_INVITE, null, values);
	}

	public void updateMessage(int id, ContentValues values) {
		DemoDBManager.getInstance().getDatabase().update(DemoDBManager.TABLE_INVITE, values, "id = ?",
				new String[] { String.valueOf(id) });
	}

	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		Cursor cursor = DemoDBManager.getInstance().getDatabase().rawQuery(
				"SELECT id, username, groupid, groupname, reason, time, status, isRead FROM "
						+ DemoDBManager.TABLE_INVITE + " ORDER BY id DESC", null);
		try {
			while (cursor.moveToNext()) {
				InviteMessage message = new InviteMessage();
				message.setId(cursor.getInt(0));
				message.setFrom(cursor.getString(1));
				message.setGroupId(cursor.getString(2));
				message.setGroupName(cursor.getString(3));
				message.setReason(cursor.getString(4));
				message.setTime(cursor.getLong(5));
				message.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(6)]);
				message.setIsRead(cursor.getInt(7));
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	public void deleteMessage(String from) {
		DemoDBManager.getInstance().getDatabase().delete(DemoDBManager.TABLE_INVITE, "username = ?",
				new String[] { from });
	}

	public int getUnreadMessagesCount() {
		Cursor cursor = DemoDBManager.getInstance().getDatabase().rawQuery(
				"SELECT count FROM " + DemoDBManager.TABLE_UNREAD, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void saveUnreadMessageCount(int count) {
		ContentValues values = new ContentValues();
		values.put("count", count);
		SQLiteDatabase db = DemoDBManager.getInstance().getDatabase();
		db.delete(DemoDBManager.TABLE_UNREAD, null, null);
		db.insert(DemoDBManager.TABLE_UNREAD, null, values);
	}
}
