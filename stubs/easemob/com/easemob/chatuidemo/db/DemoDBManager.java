package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.DemoHelper;

/**
 * 代替环信 demo 的 DemoDBManager：每个账号一个 SQLite 库，存好友与入群申请及其未读数。
 * 换账号后 closeDB，下次使用时打开新账号的库。
 */
public class DemoDBManager {
	static final String TABLE_INVITE = "new_friends_msgs";
	static final String TABLE_UNREAD = "unread_msg_count";
	private static final DemoDBManager instance = new DemoDBManager();
	private static Context appContext;
	private SQLiteOpenHelper helper;

	public static DemoDBManager getInstance() {
		return instance;
	}

	/**
	 * 进程启动时调用
	 */
	public synchronized void init(Context context) {
		closeDB();
		appContext = context.getApplicationContext();
	}

	synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(appContext, DemoHelper.getInstance().getCurrentUserName() + "_demo.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE_INVITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, "
							+ "groupid TEXT, groupname TEXT, reason TEXT, time INTEGER, status INTEGER, isRead INTEGER)");
					db.execSQL("CREATE TABLE " + TABLE_UNREAD + " (count INTEGER)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public synchronized void closeDB() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	/**
	 * 删除全部申请，未读数随之归零
	 */
	public synchronized void deleteNewFriendsMessage() {
		SQLiteDatabase db = getDatabase();
		db.delete(TABLE_INVITE, null, null);
		db.delete(TABLE_UNREAD, null, null);
	}
}
