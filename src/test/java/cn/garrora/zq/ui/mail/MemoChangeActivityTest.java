/*
 * Walks through editing a friend's remark: the memo entry on the friend's card opens the memo
 * screen, submitting it stores the note on the server, and the screen's result is passed back by
 * hand so the card shows the new remark.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 给好友改备注：从好友的资料页进入，提交后服务器存下备注，资料页显示新备注
 */
@RunWith(RobolectricTestRunner.class)
public class MemoChangeActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void changesAFriendsRemark() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000071", "pw", "nickname", "Amy");
		String me = Screens.logIn(backend.server, "13800000071", "secret71");
		// The friend rows are seeded first so that the server holds a row from me to the friend
		// whose note the edit can change.
		PersonalDetailsActivityTest.befriend(backend.server, me, amy);
		PersonalDetailsActivity card = PersonalDetailsActivityTest.openCard(amy);

		card.findViewById(R.id.pd_memo_layout).performClick();
		// The request is kept with peek, which leaves it in place for Screens.next, so it can be
		// answered later with the memo screen's result.
		Intent request = shadowOf(card).peekNextStartedActivityForResult().intent;
		MemoChangeActivity memo = Screens.next(card);
		((TextView) memo.findViewById(R.id.memo_change_edittext)).setText("表姐");
		memo.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(memo::isFinishing));
		// Only the row whose uid is the logged-in user is checked, which is my note on the friend
		// and not the friend's note on me.
		assertEquals("表姐", backend.server.friends.stream().filter(f -> f.s("uid").equals(me)).findFirst().get().s("note"));

		// Robolectric does not route results between activities, so the memo screen's result code
		// and intent are delivered to the card manually.
		shadowOf(card).receiveResult(request, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
		assertEquals("表姐", ((TextView) card.findViewById(R.id.pa_memo_name_text)).getText().toString());
	}
}
