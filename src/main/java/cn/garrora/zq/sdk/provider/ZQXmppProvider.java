/*
 * Exposes a SQLite database of three tables through a ContentProvider. Each request URI is matched
 * to a code, selectHandler maps that code to the VCard, Message or Chat table handler, and the
 * handler runs the SQL against a database opened by DatabaseHelper. Writes that change something
 * notify observers of the URI, and query cursors register for those notifications, so open cursors
 * learn of later changes. onCreate must run before any request, since it builds the handlers and
 * the helper.
 */
package cn.garrora.zq.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ZQXmppProvider extends ContentProvider
{
    /** 授权地址 */
    public static final String authority = "cn.garrora.zq.sdk.provider.ZQXmppProvider";
    /** 数据库名. */
    private static final String databaseName = "cn_garrora_zq.db";
    /** 数据库版本 */
    private static final int databaseVersion = 2;

    /**
     * Starts with NO_MATCH, so any URI not registered below matches to that code.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Each table gets three patterns: the whole table, one row by numeric id after a slash, and a
     * live_folders view; for example, a02/7 matches MESSAGE_ID.
     */
    static
    {
        uriMatcher.addURI(authority, "a01", UriType.VCARD.getCode());
        uriMatcher.addURI(authority, "a01/#", UriType.VCARD_ID.getCode());
        uriMatcher.addURI(authority, "live_folders/a01", UriType.LIVE_FOLDER_VCARD.getCode());

        uriMatcher.addURI(authority, "a02", UriType.MESSAGE.getCode());
        uriMatcher.addURI(authority, "a02/#", UriType.MESSAGE_ID.getCode());
        uriMatcher.addURI(authority, "live_folders/a02", UriType.LIVE_FOLDER_MESSAGE.getCode());

        uriMatcher.addURI(authority, "a03", UriType.CHAT.getCode());
        uriMatcher.addURI(authority, "a03/#", UriType.CHAT_ID.getCode());
        uriMatcher.addURI(authority, "live_folders/a03", UriType.LIVE_FOLDER_CHAT.getCode());
    }

    /**
     * Creates or upgrades the database file on the first getReadableDatabase or
     * getWritableDatabase call, not in onCreate.
     */
    private DatabaseHelper dbHelper;

    private VCardTable vCardTable;
    private MessageTable messageTable;
    private ChatTable chatTable;

    @Override
    public boolean onCreate() {
        vCardTable = new VCardTable();
        messageTable = new MessageTable();
        chatTable = new ChatTable();
        this.dbHelper = new DatabaseHelper(this.getContext());
        return true;
    }

    /**
     * Relies on UriType codes being grouped per table in ascending order, each group ending with
     * its LIVE_FOLDER code. Codes up to LIVE_FOLDER_VCARD go to the VCard table, the next span up
     * to LIVE_FOLDER_MESSAGE goes to Message, and the next goes to Chat. Anything larger yields
     * null, which callers treat as nothing done.
     */
    protected TableHandler selectHandler(int uriType)
    {
        if (uriType <= UriType.LIVE_FOLDER_VCARD.getCode())
        {
            return vCardTable;
        }
        else if (uriType > UriType.LIVE_FOLDER_VCARD.getCode() && uriType <= UriType.LIVE_FOLDER_MESSAGE.getCode())
        {
            return messageTable;
        }
        else if (uriType > UriType.LIVE_FOLDER_MESSAGE.getCode() && uriType <= UriType.LIVE_FOLDER_CHAT.getCode())
        {
            return chatTable;
        }
        return null;
    }

    /**
     * Whole-table and live-folder URIs report a dir type and id URIs an item type; unmatched URIs
     * throw IllegalArgumentException rather than returning null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        int uriType = uriMatcher.match(uri);
        if (uriType == UriType.VCARD.getCode() || uriType == UriType.LIVE_FOLDER_VCARD.getCode())
        {
            type = "vnd.android.cursor.dir/vnd.garrora.zq.a01";
        }
        else if (uriType == UriType.VCARD_ID.getCode())
        {
            type = "vnd.android.cursor.item/vnd.garrora.zq.a01";
        }
        else if (uriType == UriType.MESSAGE.getCode() || uriType == UriType.LIVE_FOLDER_MESSAGE.getCode())
        {
            type = "vnd.android.cursor.dir/vnd.garrora.zq.a02";
        }
        else if (uriType == UriType.MESSAGE_ID.getCode())
        {
            type = "vnd.android.cursor.item/vnd.garrora.zq.a02";
        }
        else if (uriType == UriType.CHAT.getCode() || uriType == UriType.LIVE_FOLDER_CHAT.getCode())
        {
            type = "vnd.android.cursor.dir/vnd.garrora.zq.a03";
        }
        else if (uriType == UriType.CHAT_ID.getCode())
        {
            type = "vnd.android.cursor.item/vnd.garrora.zq.a03";
        }
        else
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Notifies observers only when at least one row was deleted; with no handler the result stays
     * 0.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        int result = 0;
        TableHandler selectHandler = this.selectHandler(uriType);
        if (selectHandler != null)
        {
            result = selectHandler.delete(db, uriType, uri, where, whereArgs);
        }
        if (result > 0)
        {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * When no handler is chosen or the handler returns null, the method returns null without
     * notifying.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        Uri result = null;
        TableHandler selectHandler = this.selectHandler(uriType);
        if (selectHandler != null)
        {
            result = selectHandler.insert(db, uriType, uri, values);
        }
        if (result != null)
        {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Uses the readable database and ties the cursor to the request URI, so notifyChange calls
     * from the write methods on that URI reach it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        TableHandler selectHandler = this.selectHandler(uriType);
        if (selectHandler != null)
        {
            cursor = selectHandler
                    .query(db, uriType, uri, projection, where, whereArgs, sortOrder);
        }
        if (cursor != null)
        {
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Follows the same flow as delete: observers are notified only when the handler reports more
     * than zero rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        int result = 0;
        TableHandler selectHandler = this.selectHandler(uriType);
        if (selectHandler != null)
        {
            result = selectHandler.update(db, uriType, uri, values, where, whereArgs);
        }
        if (result > 0)
        {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Builds the schema from each table's CREATE_SQL; raising databaseVersion triggers onUpgrade
     * on the next open.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            super(context, databaseName, null, databaseVersion);
        }
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(VCardTable.CREATE_SQL);
            db.execSQL(MessageTable.CREATE_SQL);
            db.execSQL(ChatTable.CREATE_SQL);
        }
        /**
         * Ignores both versions and drops all three tables before recreating them, so every stored
         * row is lost on any version change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS a01");
            db.execSQL("DROP TABLE IF EXISTS a02");
            db.execSQL("DROP TABLE IF EXISTS a03");
            this.onCreate(db);
        }
    }
}
