/*
 * Reads and writes the phone's address book. readContacts groups phone rows by contact id into
 * vcards, then adds email and company from the data rows. insertContact builds one batch that
 * creates a raw contact and then its name, phone, email and company rows, optionally skipping
 * contacts whose first number already exists. saveToContacts always inserts.
 */
package cn.garrora.zq.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import cn.garrora.zq.sdk.bean.VcardBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录：读出联系人（上传备份用），把名片或备份的联系人写进通讯录
 */
public class ContactsUtils {

	/** 每个有电话的联系人一张名片：cid 为通讯录的联系人 id，多个号码以 "," 连接；再读入他的邮箱和公司 */
	public static List<VcardBean> readContacts(Context context) {
		// Keyed by contact id, so several phone rows merge into one card, kept in first-seen
		// order.
		Map<String, VcardBean> contacts = new LinkedHashMap<String, VcardBean>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns are read by their position in the projection: id, name, number.
				String id = cursor.getString(0);
				String number = cursor.getString(2);
				VcardBean bean = contacts.get(id);
				if (bean == null) {
					bean = new VcardBean();
					bean.setCid(id);
					bean.setVname(cursor.getString(1));
					bean.setPhone(number);
					contacts.put(id, bean);
				} else {
					// Example: rows for id 7 with "111" then "222" give the phone "111,222".
					bean.setPhone(bean.getPhone() + "," + number);
				}
			}
			cursor.close();
		}
		// Selects only email and organization rows, using the contact id to join them to cards
		// found above.
		cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
				ContactsContract.Data.MIMETYPE + " IN (?, ?)", new String[] { Email.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VcardBean bean = contacts.get(cursor.getString(0));
				// Contacts without a phone have no card and are skipped; when a contact has
				// several rows, the last one read wins.
				if (bean != null && Email.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
					bean.setEmail(cursor.getString(2));
				} else if (bean != null) {
					bean.setCompany(cursor.getString(2));
				}
			}
			cursor.close();
		}
		return new ArrayList<VcardBean>(contacts.values());
	}

	/** 名片存进通讯录 */
	public static void saveToContacts(Context context, VcardBean bean) {
		insertContact(context, bean, false);
	}

	/**
	 * 新建一个联系人：名字、各个号码、邮箱、公司。skipExisting 时第一个号码已在通讯录里的不再新建
	 */
	public static void insertContact(Context context, VcardBean bean, boolean skipExisting) {
		String first = PhoneUtil.getFirstPhone(bean.getPhone());
		// The duplicate check runs only when asked for and when the card has a first number.
		if (skipExisting && !TextUtils.isEmpty(first) && exists(context, first)) {
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact is operation 0; every data row below points to it through a back
		// reference.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		// addData drops empty values, so a card with no email adds no email row.
		addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, bean.displayName());
		String[] phones = PhoneUtil.splitPhones(bean.getPhone());
		if (phones != null) {
			for (String phone : phones) {
				addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone);
			}
		}
		addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, bean.getEmail());
		addData(ops, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, bean.getCompany());
		// Errors from the batch are printed and ignored, so the caller is not told that the insert
		// failed.
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void addData(List<ContentProviderOperation> ops, String mimeType, String column, String value) {
		if (!TextUtils.isEmpty(value)) {
			// Back reference 0 fills RAW_CONTACT_ID with the id created by the first operation in
			// the same batch.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, mimeType).withValue(column, value).build());
		}
	}

	private static boolean exists(Context context, String phone) {
		// The number must match the stored text exactly; a number saved with different spacing is
		// not found.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID },
				Phone.NUMBER + "=?", new String[] { phone }, null);
		if (cursor == null) {
			return false;
		}
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}
}
