/*
 * Covers another user's card while they are not yet a friend: adding them as a friend shows a
 * success toast, and "say hello" starts a chat with them. openCard and befriend are shared helpers
 * that the other card tests in this package call to open a card and to seed friendship.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.news.ChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 别人的资料页：不是好友时加为好友（经聊天服务发出申请），打个招呼打开与此人的聊天
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Opens the card of the user as a people list does and waits until it shows the user's name. */
	public static PersonalDetailsActivity openCard(String subuid) throws Exception {
		// The subuid extra is the only input: the card loads everything else about that user
		// itself.
		PersonalDetailsActivity card = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PersonalDetailsActivity.class)
				.putExtra("subuid", subuid));
		TextView name = (TextView) card.findViewById(R.id.pd_name);
		// The details arrive asynchronously, so a non-empty name shows that loading has finished
		// before callers look at the rest of the card.
		assertTrue(Screens.idleUntil(() -> name.getText().length() > 0));
		return card;
	}

	/** Makes the two users friends on the server, as an accepted request does. */
	public static void befriend(ZQServer server, String uid, String subuid) {
		// Writes one row per direction with an empty note; the memo test reads the row whose uid
		// is the viewer.
		server.friends.add(new ZQServer.Rec("uid", uid, "subuid", subuid, "note", ""));
		server.friends.add(new ZQServer.Rec("uid", subuid, "subuid", uid, "note", ""));
	}

	@Test
	public void addsAStrangerAndSaysHello() throws Exception {
		// The extra isopencard = 1 is stored on the new user's server record along with the
		// nickname.
		String amy = Screens.signUp(backend.server, "13900000031", "pw", "nickname", "Amy", "isopencard", 1);
		Screens.logIn(backend.server, "13800000031", "secret31");
		PersonalDetailsActivity card = openCard(amy);
		assertEquals("Amy", ((TextView) card.findViewById(R.id.pd_name)).getText().toString());
		// isShown checks the whole parent chain, not just the name view's own visibility.
		assertTrue("the name shows for someone with no photos", card.findViewById(R.id.pd_name).isShown());
		assertEquals(View.VISIBLE, card.findViewById(R.id.personal_detail_bottom_layout_notfriends).getVisibility());

		card.findViewById(R.id.personnal_detail_add_friends).performClick();
		// The success toast appears only once the friend request has gone through, so the test
		// polls for it.
		assertTrue(Screens.idleUntil(() -> card.getString(R.string.mail_add_friendss_succeed).equals(ShadowToast.getTextOfLatestToast())));

		card.findViewById(R.id.personnal_detail_hava_a_talk).performClick();
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the user's thirduid as userId, not the app uid, together with the
		// nickname.
		assertEquals(backend.server.users.get(amy).s("thirduid"), chat.getStringExtra("userId"));
		assertEquals("Amy", chat.getStringExtra("NICKNAME"));
	}
}
