/*
 * Installs an in-memory ContentProvider under the contacts authority, so that
 * ContactsAssistantActivity reads and writes a fake address book. The test then runs an upload, a
 * restore into the emptied book, and a tap on the privacy link. The provider's static lists are
 * the shared state: the test fills them before the upload, clears them before the restore, and
 * inspects what the restore inserted. query answers Data.CONTENT_URI from data and every other URI
 * from rows.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer.Rec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 通讯录助手：手机通讯录的联系人（号码、邮箱、公司）上传到服务器，显示上传时间；换了手机（通讯录空了）后恢复，
 * 备份的联系人写回通讯录，显示下载时间；“隐私声明”打开隐私页
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAssistantActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The phone's address book: one row per number, {contact id, name, number}; data: {contact id, mime type, email or company}. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Static so that test code fills and reads it directly; RecommendVCardActivityTest uses
		 * the same lists.
		 */
		static final List<String[]> rows = new ArrayList<>();
		/**
		 * Each entry is {raw contact id, mime type, value}, kept in insertion order.
		 */
		static final List<String[]> data = new ArrayList<>();
		/**
		 * Display names of raw contacts created through insert, indexed by raw id minus 1001; kept
		 * per provider instance.
		 */
		private final List<String> names = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A new raw contact gets an empty name slot and the id 1000 plus the slot count, so
			// the first is 1001 and the second 1002.
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
				names.add("");
				return ContentUris.withAppendedId(uri, 1000 + names.size());
			}
			// Later inserts carry a raw id returned above; an id without a slot makes get or set
			// throw.
			String id = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
			String type = values.getAsString(ContactsContract.Data.MIMETYPE);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
				// The name must be inserted before that contact's phone, since the phone row
				// copies the name at insert time.
				names.set(Integer.parseInt(id) - 1001, values.getAsString(StructuredName.DISPLAY_NAME));
			} else if (Phone.CONTENT_ITEM_TYPE.equals(type)) {
				rows.add(new String[] { id, names.get(Integer.parseInt(id) - 1001), values.getAsString(Phone.NUMBER) });
			} else {
				// Any other mime type, such as email or organization, is stored in data with its
				// DATA1 value.
				data.add(new String[] { id, type, values.getAsString(ContactsContract.Data.DATA1) });
			}
			// Non-raw inserts return the given URI rather than a row URI.
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Data queries add each stored triple as a row, which MatrixCursor accepts only if the
			// projection has exactly three columns.
			MatrixCursor out = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
				data.forEach(out::addRow);
				return out;
			}
			for (String[] row : rows) {
				// A null selection lists every phone row; otherwise only rows whose number equals
				// args[0] match, so 13900211012 returns 张三 alone.
				if (selection == null || row[2].equals(args[0])) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// Columns are mapped by name: CONTACT_ID gives the id, NUMBER gives the
						// number, and any other column gets the display name.
						values[i] = projection[i].equals(Phone.CONTACT_ID) ? row[0] : projection[i].equals(Phone.NUMBER) ? row[2] : row[1];
					}
					out.addRow(values);
				}
			}
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// getType, delete and update change nothing; delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uploadThenRestore() throws Exception {
		// Routes content resolver calls on ContactsContract.AUTHORITY to AddressBook.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		// Contact 1 has a number, an email and a company; contact 2 has only a number.
		AddressBook.rows.add(new String[] { "1", "张三", "13900211012" });
		AddressBook.data.add(new String[] { "1", Email.CONTENT_ITEM_TYPE, "zhang@example.com" });
		AddressBook.data.add(new String[] { "1", Organization.CONTENT_ITEM_TYPE, "张记" });
		AddressBook.rows.add(new String[] { "2", "李四", "13900211013" });
		String me = Screens.logInWithSdk(backend.server, "13900211014", "secret14");
		ContactsAssistantActivity assistant = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ContactsAssistantActivity.class));
		TextView uploaded = (TextView) assistant.findViewById(R.id.lastUploadTime);
		TextView restored = (TextView) assistant.findViewById(R.id.lastDownloadTime);

		((View) uploaded.getParent()).performClick();
		// The upload row is the parent of the upload-time text; the success toast marks that the
		// upload has finished.
		String upload = assistant.getString(R.string.contacts_upload_success);
		assertTrue(Screens.idleUntil(() -> upload.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(uploaded.isShown());
		assertTrue(uploaded.getText().toString().startsWith("(" + assistant.getString(R.string.last_upload_time)));
		// The server backup keeps address-book order: 张三 first, 李四 second.
		List<Rec> backup = backend.server.chat.contacts(me);
		assertEquals(2, backup.size());
		assertEquals("张三", backup.get(0).s("NAME"));
		assertEquals("13900211013", backup.get(1).s("PHONE"));

		// Emptying both lists stands for a new phone before the restore.
		AddressBook.rows.clear();
		AddressBook.data.clear();
		((View) restored.getParent()).performClick();
		String restore = assistant.getString(R.string.backup_success);
		assertTrue(Screens.idleUntil(() -> restore.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(restored.getText().toString().startsWith("(" + assistant.getString(R.string.last_download_time)));
		// The restore goes through insert: for each contact a raw id, then a name, then a phone;
		// the email and the company go to data in that order.
		assertEquals(2, AddressBook.rows.size());
		assertEquals("张三", AddressBook.rows.get(0)[1]);
		assertEquals("13900211012", AddressBook.rows.get(0)[2]);
		assertEquals("李四", AddressBook.rows.get(1)[1]);
		assertEquals("zhang@example.com", AddressBook.data.get(0)[2]);
		assertEquals("张记", AddressBook.data.get(1)[2]);

		ArrayList<View> privacy = new ArrayList<>();
		// Finds the privacy row by its label text, then clicks the label's parent as the row.
		assistant.findViewById(android.R.id.content).findViewsWithText(privacy, assistant.getString(R.string.privacy_statement),
				View.FIND_VIEWS_WITH_TEXT);
		((View) privacy.get(0).getParent()).performClick();
		// Only the started intent's target class is checked.
		assertEquals(PrivactyItemActivity.class.getName(), shadowOf(assistant).getNextStartedActivity().getComponent().getClassName());
	}
}
