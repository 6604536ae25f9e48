/*
 * Drives the add-friend search from the mail tab. The test opens MailFragment's more popup, picks
 * the add entry, and searches three times on the same screen. A known user's card number returns
 * one card with name and introduction, and clicking it opens PersonalDetailsActivity for that uid.
 * An unknown text shows the not-found toast and leaves the result area empty. A group id returns
 * one card, and clicking it passes a GroupBean carrying the group's chat id.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.fragment.MailFragment;
import cn.garrora.zq.fragment.mail.FriendsFragmentTest;
import cn.garrora.zq.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 添加好友：通讯录“更多”里进入，按众圈号搜到此人，点结果打开他的资料（在那里加好友）；搜不到人也搜不到群时提示
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void findsAUserByNumber() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000141", "pw", "nickname", "Amy", "introduction", "摄影师");
		// The test logs in as a second account, so the search finds someone other than the viewer.
		Screens.logIn(backend.server, "13800000141", "secret141");
		MainActivity main = FriendsFragmentTest.openMail();
		// The main activity holds several fragments, and only the MailFragment's more button is
		// clicked.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MailFragment) {
				f.getView().findViewById(R.id.mail_fragment_more).performClick();
			}
		}
		// The popup is taken from the application shadow because the more button shows it outside
		// the activity's view tree.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.ban_layout).performClick();
		AddFriendsActivity search = Screens.next(main);

		TextView input = (TextView) search.findViewById(R.id.search_text);
		// The search text is the server-assigned zqcardid read from the user record, not the
		// sign-up phone number.
		input.setText(backend.server.users.get(amy).s("zqcardid"));
		search.findViewById(R.id.titleRightBtn).performClick();
		ViewGroup results = (ViewGroup) search.findViewById(R.id.card_layout);
		assertTrue(Screens.idleUntil(() -> results.getChildCount() == 1));
		assertEquals("Amy", ((TextView) results.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("摄影师", ((TextView) results.findViewById(R.id.brief)).getText().toString());
		results.getChildAt(0).performClick();
		Intent card = shadowOf(search).getNextStartedActivity();
		assertEquals(PersonalDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(amy, card.getStringExtra("subuid"));

		input.setText("nobody99");
		search.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(() -> search.getString(R.string.mail_no_found).equals(ShadowToast.getTextOfLatestToast())));
		// The result area is cleared on a failed search, so the card from the first search is gone
		// as well.
		assertEquals(0, results.getChildCount());

		// The group helper sets hxgroupid to "hx" plus the id, which is where the expected
		// "hx88141" below comes from.
		GroupDetailActivityTest.group(backend.server, "88141", "摄影群", amy);
		input.setText("88141");
		search.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(() -> results.getChildCount() == 1));
		results.getChildAt(0).performClick();
		assertEquals("hx88141", ((GroupBean) shadowOf(search).getNextStartedActivity().getSerializableExtra("groupbean")).getHxgroupid());
	}
}
