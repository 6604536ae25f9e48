/*
 * Blocks and then unblocks a user from the "more" popup on the user's card. The same menu entry
 * toggles: after each server change its label flips between the ban and unban strings. The blocks
 * list on the server is polled to see each request arrive.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 资料页“更多”里屏蔽此人（服务器记下），菜单变为“取消屏蔽”；再点取消屏蔽，服务器上的屏蔽没了
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityBlockTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void blocksAndUnblocks() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000051", "pw", "nickname", "Amy");
		String me = Screens.logIn(backend.server, "13800000051", "secret51");
		PersonalDetailsActivity card = PersonalDetailsActivityTest.openCard(amy);
		card.findViewById(R.id.pd_more).performClick();
		// The popup is not a view of the activity, so it is found as the application's latest
		// popup window.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView ban = (TextView) more.getContentView().findViewById(R.id.ban_layout);
		assertEquals(card.getString(R.string.mail_ban_friends), ban.getText().toString());

		ban.performClick();
		// The block request goes out asynchronously; the server must end up with exactly one block
		// row, from me to the viewed user.
		assertTrue(Screens.idleUntil(() -> backend.server.blocks.size() == 1));
		assertEquals(me, backend.server.blocks.get(0).s("uid"));
		assertEquals(amy, backend.server.blocks.get(0).s("subuid"));
		// The label changes only after the server has answered, so it is polled rather than read
		// at once.
		assertTrue(Screens.idleUntil(() -> ban.getText().toString().equals(card.getString(R.string.mail_unban_friends))));

		// The same view, now labelled unban, sends the unblock request, after which the server's
		// block list must be empty.
		ban.performClick();
		assertTrue(Screens.idleUntil(() -> backend.server.blocks.isEmpty()));
		assertTrue(Screens.idleUntil(() -> ban.getText().toString().equals(card.getString(R.string.mail_ban_friends))));
	}
}
