/*
 * Deletes a friend from the "more" popup on the friend's card and confirms it in a dialog. The
 * server's friend rows must all disappear, a success toast must show, and the card's bottom area
 * must switch from the friend layout to the stranger layout.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 好友的资料页：“更多”里删除好友，确认后服务器上两人不再是好友，资料页回到非好友的样子
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityFriendTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void deletesAFriend() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000041", "pw", "nickname", "Amy");
		String me = Screens.logIn(backend.server, "13800000041", "secret41");
		PersonalDetailsActivityTest.befriend(backend.server, me, amy);
		PersonalDetailsActivity card = PersonalDetailsActivityTest.openCard(amy);
		// The friend layout shows at the start only because befriend seeded the rows in both
		// directions before the card opened.
		assertEquals(View.VISIBLE, card.findViewById(R.id.personal_detail_bottom_layout_friends).getVisibility());

		card.findViewById(R.id.pd_more).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.delete_layout).performClick();
		// The right button of the confirm dialog accepts the deletion; without it nothing is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();
		// befriend added two rows, one per direction, and both must be gone from the server.
		assertTrue(Screens.idleUntil(() -> backend.server.friends.isEmpty()));
		// The toast appears after the server answers; this wait asserts nothing, and the exact
		// text is checked on the next line.
		Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(card.getString(R.string.mail_delete_friends_succeed), ShadowToast.getTextOfLatestToast());
		// The card swaps its bottom layouts without being reopened.
		assertEquals(View.VISIBLE, card.findViewById(R.id.personal_detail_bottom_layout_notfriends).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.personal_detail_bottom_layout_friends).getVisibility());
	}
}
