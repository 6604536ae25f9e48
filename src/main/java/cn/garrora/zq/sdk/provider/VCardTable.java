/*
 * Defines table a01 from COLUMNS, whose even slots are column names and odd slots the matching
 * ZQParamsExt keys. The static block builds CREATE_SQL with an _id key plus one TEXT column per
 * name, and the constructor names VCARD_ID as the single-row URI type.
 */
package cn.garrora.zq.sdk.provider;

/**
 * a01：名片与通讯录联系人，一人一行。COLUMNS 成对给出列名和 ZQParamsExt 里名片的键（见 ZQParamsExt）。
 */
public class VCardTable extends TableHandler {

	/**
	 * Entries must stay in name/key pairs. Adding a column needs both entries, because
	 * CardManager.updateVcard reads slot i and slot i + 1 together.
	 */
	public static final String[] COLUMNS = { "a0101", "UID", "a0102", "UNAME", "a0103", "VNAME", "a0104", "NICKNAME",
			"a0105", "COMPANY", "a0106", "PHONE", "a0107", "EMAIL", "a0108", "FAX", "a0109", "WEB_URL", "a0110", "ADDRESS",
			"a0111", "LOGO", "a0112", "PHOTO_URL", "a0113", "GENDER", "a0114", "AGE", "a0115", "INTRODUCTION",
			"a0116", "MEMO", "a0117", "TAG_NAMES", "a0118", "IS_COLLECTION", "a0119", "SUBSCRIBE", "a0120", "IS_OPEN_CARD",
			"a0121", "IS_FIND_BY_ID", "a0122", "CARD_ID", "a0123", "IS_FIXED", "a0124", "LATITUDE", "a0125", "LONGITUDE",
			"a0126", "IS_SERVICE_TIME", "a0127", "SERVICE_TIME", "a0128", "IS_OPEN_NEWS", "a0129", "MAX_VISIBLE",
			"a0130", "TYPE", "a0141", "PHOTO_WALL", "a0144", "CID" };

	public static final String CREATE_SQL;

	static {
		StringBuilder sql = new StringBuilder("CREATE TABLE a01 (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		// Every column is TEXT, so flags such as a0118 are stored and compared as text, for
		// example "1".
		for (int i = 0; i < COLUMNS.length; i += 2) {
			sql.append(", ").append(COLUMNS[i]).append(" TEXT");
		}
		// Gives "CREATE TABLE a01 (_id INTEGER PRIMARY KEY AUTOINCREMENT, a0101 TEXT, a0102 TEXT,
		// …)" with one TEXT column per pair.
		CREATE_SQL = sql.append(")").toString();
	}

	public VCardTable() {
		super("a01", UriType.VCARD_ID);
	}
}
