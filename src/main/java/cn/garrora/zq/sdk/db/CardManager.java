/*
 * Reads and writes the a01 card table through the content resolver at CONTENT_URI, with one shared
 * instance. Lookups either match one column exactly or match names with LIKE. updateVcard turns a
 * VcardBean into column values through the pairs in VCardTable.COLUMNS and updates the matching
 * row, inserting one when nothing matched. queryContacts and removeContact select rows by the
 * a0144 column, not by the a0130 type that updateVcard writes.
 */
package cn.garrora.zq.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.provider.VCardTable;
import cn.garrora.zq.sdk.provider.ZQXmppProvider;
import cn.garrora.zq.sdk.util.ZQParamsExt;

/**
 * 名片表 a01（列见 VCardTable）：收藏的名片、看过的名片和手机通讯录联系人（a0144 有值）。
 */
public class CardManager {

	private static final Uri CONTENT_URI = Uri.parse("content://" + ZQXmppProvider.authority + "/a01");
	private static final CardManager instance = new CardManager();

	public static CardManager getInstance() {
		return instance;
	}

	/**
	 * Looks up by the uid column a0101.
	 */
	public Cursor query(String uid, String[] projection, Context context) {
		return query(context, "a0101", uid, projection);
	}

	/** column（a0101 uid、a0103 名字、a0122 名片号）为 key 的名片 */
	public Cursor query(Context context, String column, String key, String[] projection) {
		// column is pasted into the SQL text, so it must be a real column name; only key is bound
		// as an argument.
		return context.getContentResolver().query(CONTENT_URI, projection, column + " = ?", new String[] { key }, null);
	}

	/** 名字（名片名、昵称、备注，即列表显示的名字）里有 name 的名片 */
	public Cursor queryByName(Context context, String name) {
		// Wrapping the text in % matches it anywhere. For example, "li" matches a stored a0103 of
		// "Wang Li". The same pattern is tried on a0103, a0104 and a0116, which COLUMNS pairs with
		// VNAME, NICKNAME and MEMO.
		String like = "%" + name + "%";
		return context.getContentResolver().query(CONTENT_URI, null, "a0103 LIKE ? OR a0104 LIKE ? OR a0116 LIKE ?",
				new String[] { like, like, like }, null);
	}

	public Cursor queryContacts(Context context) {
		// Both NULL and empty-string a0144 are excluded, so only rows that carry a cid count as
		// contacts.
		return context.getContentResolver().query(CONTENT_URI, null, "a0144 IS NOT NULL AND a0144 != ''", null, null);
	}

	public void removeCard(Context context, String uid) {
		// Deletes every row with this uid, not just the first.
		context.getContentResolver().delete(CONTENT_URI, "a0101 = ?", new String[] { uid });
	}

	public void removeContact(Context context, String cid) {
		context.getContentResolver().delete(CONTENT_URI, "a0144 = ?", new String[] { cid });
	}

	/**
	 * Defaults insert to true, so a missing row is created.
	 */
	public void updateVcard(Context context, VcardBean bean, String column, String key) {
		updateVcard(context, bean, column, key, true);
	}

	/**
	 * column 为 key 的那行写上 bean 里有值的字段；没有这行时 insert 为 true 则新加一行。
	 * 类型（a0130）随行写：按 a0144（cid）写的是通讯录联系人 "3"，按 uid 写的是名片 "1"
	 */
	public void updateVcard(Context context, VcardBean bean, String column, String key, boolean insert) {
		ZQParamsExt params = bean.vcardBeanToParams();
		ContentValues values = new ContentValues();
		// COLUMNS alternates column name and params key, so i steps by 2 and i + 1 is the key. An
		// odd-length array would overrun here.
		for (int i = 0; i < VCardTable.COLUMNS.length; i += 2) {
			String value = params.getParam(VCardTable.COLUMNS[i + 1]);
			// Fields the bean leaves null are not put, so an update keeps whatever that column
			// already holds instead of clearing it.
			if (value != null) {
				values.put(VCardTable.COLUMNS[i], value);
			}
		}
		// The lookup column is written explicitly, so an inserted row can later be found by the
		// same column and key even if the bean lacked that field.
		values.put(column, key);
		// For example, a call with column "a0144" and key "c9" writes a0144 = "c9" and a0130 =
		// "3". The same bean written with column "a0101" gets a0130 = "1".
		values.put("a0130", "a0144".equals(column) ? "3" : "1");
		// update returns the number of rows changed. Only 0 with insert true leads to an insert,
		// and the inserted values match the update's values.
		if (context.getContentResolver().update(CONTENT_URI, values, column + " = ?", new String[] { key }) == 0 && insert) {
			context.getContentResolver().insert(CONTENT_URI, values);
		}
	}
}
