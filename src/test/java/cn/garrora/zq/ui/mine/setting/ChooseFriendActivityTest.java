/*
 * Holds the shared setup for the choose-friend tests and checks the mass-message mode. friends()
 * registers two users, logs in and befriends both of them. tap() waits until the list shows both
 * friends and then clicks a row the way a user would. In the test the screen opens with an empty
 * beans map, the second row is tapped and the choice is confirmed. The result intent must then
 * carry a map that holds only Bob, under his uid.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.ui.mail.PersonalDetailsActivityTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选好友（群发助手）：列出服务器上的好友，勾选后确定，把选中的好友交回
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseFriendActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Registers Amy and Bob as friends of a logged-in user; returns their uids. */
	static String[] friends(cn.garrora.zq.server.ZQServer server, String phone) throws Exception {
		// Friend phones are built from the caller's phone: for "13800000171", substring(8) is
		// "171", so Amy gets "13900001711" and Bob "13900001712", each with 11 digits.
		String amy = Screens.signUp(server, "1390000" + phone.substring(8) + "1", "pw", "nickname", "Amy");
		String bob = Screens.signUp(server, "1390000" + phone.substring(8) + "2", "pw", "nickname", "Bob");
		// Logging in after both sign-ups leaves the session with the caller's phone, and that uid
		// becomes the other side of each friendship.
		String me = Screens.logIn(server, phone, "secret");
		PersonalDetailsActivityTest.befriend(server, me, amy);
		PersonalDetailsActivityTest.befriend(server, me, bob);
		return new String[] { amy, bob };
	}

	/** Waits for the friend list and taps the row at the position. */
	static void tap(ChooseFriendActivity screen, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.chooseFriendList);
		// Exactly two rows are expected, one per friend, and clicking is only valid once the list
		// has loaded.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 2));
		// The row view is built through the adapter and passed to performItemClick with id 0,
		// which calls the list's item click listener for that position.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void choosesFriendsForAMassMessage() throws Exception {
		String[] uids = friends(backend.server, "13800000161");
		ChooseFriendActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ChooseFriendActivity.class)
				.putExtra("beans", new HashMap<String, FriendsBean>()));
		tap(screen, 1);

		screen.findViewById(R.id.mChooseFriendBtn).performClick();
		// The confirm button must finish the screen right away, because no idling comes before
		// this check.
		assertTrue(screen.isFinishing());
		Map<String, FriendsBean> chosen = (Map<String, FriendsBean>) shadowOf(screen).getResultIntent().getSerializableExtra("beans");
		assertEquals(1, chosen.size());
		assertEquals("Bob", chosen.get(uids[1]).getName());
	}
}
