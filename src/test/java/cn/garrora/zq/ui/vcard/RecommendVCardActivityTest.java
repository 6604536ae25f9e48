/*
 * Reuses ContactsAssistantActivityTest.AddressBook to add one contact whose number belongs to a
 * registered user, uploads it through ContactsAssistantActivity, then opens the recommend list
 * from the vcard tab. The recommended row shows the registered user's nickname. Collecting from
 * the card screen moves the person from the server's contacts into its cards.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardFragment;
import cn.garrora.zq.fragment.VcardTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 推荐名片：通讯录助手上传了手机通讯录（备份随后存到本机），里面注册过的号码列为推荐；点开收藏后，服务器上有了这张名片，
 * 通讯录里那条联系人去掉
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendVCardActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void recommendsAndCollects() throws Exception {
		String zhang = Screens.signUp(backend.server, "13900200051", "secret51", "nickname", "老张");
		// Adds to the shared static rows of the other test's provider.
		Robolectric.setupContentProvider(ContactsAssistantActivityTest.AddressBook.class, ContactsContract.AUTHORITY);
		// The contact's number matches the one 老张 signed up with.
		ContactsAssistantActivityTest.AddressBook.rows.add(new String[] { "c1", "张三", "13900200051" });
		String me = Screens.logInWithSdk(backend.server, "13900200052", "secret52");
		// The SDK login comes before the upload, and the success toast marks that the upload has
		// finished.
		ContactsAssistantActivity assistant = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ContactsAssistantActivity.class));
		((View) assistant.findViewById(R.id.lastUploadTime).getParent()).performClick();
		String uploaded = assistant.getString(R.string.contacts_upload_success);
		assertTrue(Screens.idleUntil(() -> uploaded.equals(ShadowToast.getTextOfLatestToast())));

		VcardFragment tab = VcardTab.open();
		tab.getView().findViewById(R.id.recommend_vcard_layout).performClick();
		RecommendVCardActivity recommend = Screens.next(tab.getActivity());
		ListView list = recommend.findViewById(R.id.recommListView);
		// One row is expected: the only contact whose number is registered.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		// The row shows 老张, the server nickname, rather than 张三 from the address book.
		assertEquals("老张", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nicknameText)).getText().toString());

		list.performItemClick(null, 0, 0);
		UserInfoDataActivity card = Screens.next(recommend);
		assertTrue(Screens.idleUntil(() -> card.findViewById(R.id.bottomLayout).isShown()));
		card.findViewById(R.id.collectLL).performClick();
		// Waits until the server's contacts are empty, then expects 老张's uid in the collected
		// cards.
		assertTrue(Screens.idleUntil(() -> backend.server.chat.contacts(me).isEmpty()));
		assertEquals(zhang, backend.server.chat.cards(me).get(0).s("UID"));
	}
}
