/*
 * Turns provider calls for one ZQXmppProvider table into SQLiteDatabase calls. Each subclass names
 * its table and the UriType of its single-row URI. query, update and delete pass the caller's
 * where through where(), which adds an _id test only for that item type. insert ignores uriType
 * and returns the given uri with the new row id appended.
 */
package cn.garrora.zq.sdk.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * ZQXmppProvider 的一张表：整表的 URI 按条件操作，"/#" 的 URI 只操作该 _id 的一行。
 */
public abstract class TableHandler {

	private final String table;
	private final UriType itemType;

	protected TableHandler(String table, UriType itemType) {
		this.table = table;
		this.itemType = itemType;
	}

	/** "/#" 的 URI 把 _id 加进条件 */
	private String where(int uriType, Uri uri, String where) {
		// uriType is compared with getCode(), the ordinal plus 1, so callers must pass codes in
		// that numbering.
		if (uriType != itemType.getCode()) {
			return where;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		// For example, a URI ending in /5 with where "a0308 = ?" gives "_id = 5 AND (a0308 = ?)".
		// The parentheses keep an OR in the caller's clause from escaping the _id test.
		return TextUtils.isEmpty(where) ? byId : byId + " AND (" + where + ")";
	}

	public Cursor query(SQLiteDatabase db, int uriType, Uri uri, String[] projection, String where, String[] whereArgs,
			String sortOrder) {
		return db.query(table, projection, where(uriType, uri, where), whereArgs, null, null, sortOrder);
	}

	public Uri insert(SQLiteDatabase db, int uriType, Uri uri, ContentValues values) {
		long id = db.insert(table, null, values);
		// db.insert returns -1 on failure, which becomes a null Uri.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	public int update(SQLiteDatabase db, int uriType, Uri uri, ContentValues values, String where, String[] whereArgs) {
		return db.update(table, values, where(uriType, uri, where), whereArgs);
	}

	public int delete(SQLiteDatabase db, int uriType, Uri uri, String where, String[] whereArgs) {
		return db.delete(table, where(uriType, uri, where), whereArgs);
	}
}
