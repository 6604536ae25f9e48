/*
 * Drives the card search screen against the in-process server: one account is registered with a
 * nickname and a card id, a second logs in with the SDK, and the search runs for that card id. The
 * single result row must show the nickname, and tapping it must start UserInfoDataActivity with
 * the found user's uid in the "UID" extra.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 按众圈号找名片：输入号码搜索，列出那个人，点开是他的名片页
 */
@RunWith(RobolectricTestRunner.class)
public class SearchVCardActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void findsByCardId() throws Exception {
		// The arguments after the password are field-name and value pairs that are set on the new
		// server record, which gives the search a card id to match.
		String wu = Screens.signUp(backend.server, "13900200071", "secret71", "nickname", "老吴", "zqcardid", "laowu88");
		Screens.logInWithSdk(backend.server, "13900200072", "secret72");

		SearchVCardActivity search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SearchVCardActivity.class));
		((EditText) search.findViewById(R.id.cardIdEt)).setText("laowu88");
		search.findViewById(R.id.titleRightBtn).performClick();
		ListView list = search.findViewById(R.id.listView);
		// Results come back through the main looper, so the count is polled; a count of exactly
		// one means only the matching account was returned.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 1));
		assertEquals("老吴", VcardTab.name(list, 0));

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(UserInfoDataActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(wu, open.getStringExtra("UID"));
	}
}
