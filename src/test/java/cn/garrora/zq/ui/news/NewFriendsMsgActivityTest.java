/*
 * Covers accepting a friend request and holds the open and row helpers the other request tests
 * use. An agreement from one user is stored, then an invitation from another. The list must show
 * the newer invitation first, with its message and its accept and refuse buttons, and the
 * agreement second, with the agreed text. Clicking the invitation row must open that sender's
 * details screen. Accepting it must change the row to agreed, hide the buttons and create the
 * friendship on the backend.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;

import com.easemob.chat.EMContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 新的朋友：收到的好友申请带同意、拒绝按钮，点一行打开申请人的资料；同意后服务器上两人成为好友，该行显示“已同意”；
 * 对方同意了我的申请也列出
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsMsgActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Opens the request list as the news page would, once the chat service has brought the requests. */
	static NewFriendsMsgActivity open() throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), NewFriendsMsgActivity.class));
	}

	/** The row of the list at the position, as the list shows it once the sender's profile has arrived. */
	static View row(NewFriendsMsgActivity screen, int position, String name) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// getView with a null convertView builds a new row outside the list's own children, and
		// the test reads and clicks that view directly.
		View row = list.getAdapter().getView(position, null, list);
		// The name is filled in once the sender's profile arrives. The helper waits for it and
		// fails the test if it never appears.
		assertTrue(Screens.idleUntil(() -> ((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)));
		return row;
	}

	@Test
	public void acceptsAFriendRequest() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000101", "pw", "nickname", "Amy");
		String bob = Screens.signUp(backend.server, "13900000102", "pw", "nickname", "Bob");
		String me = Screens.logIn(backend.server, "13800000101", "secret101");
		// The agreement is stored before the invitation, so the invitation is the newer entry and
		// shows at position 0.
		EMContactManager.getInstance().onAgreed(backend.server.users.get(bob).s("thirduid"));
		EMContactManager.getInstance().onInvited(backend.server.users.get(amy).s("thirduid"), "我是Amy");
		NewFriendsMsgActivity screen = open();

		View request = row(screen, 0, "Amy");
		assertEquals("我是Amy", ((TextView) request.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, request.findViewById(R.id.clickStateLL).getVisibility());
		View agreed = row(screen, 1, "Bob");
		assertEquals(screen.getString(R.string.Has_agreed_to_your_friend_request),
				((TextView) agreed.findViewById(R.id.message)).getText().toString());

		ListView list = (ListView) screen.findViewById(R.id.list);
		list.performItemClick(request, 0, 0);
		// The details screen may start after the click returns, so the test waits until an
		// activity is queued before taking it.
		assertTrue(Screens.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
		Intent card = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonalDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(amy, card.getStringExtra("subuid"));

		request.findViewById(R.id.user_agree).performClick();
		TextView state = (TextView) request.findViewById(R.id.user_state);
		assertTrue(Screens.idleUntil(() -> state.getText().toString().equals(screen.getString(R.string.Has_agreed_to))));
		assertEquals(View.GONE, request.findViewById(R.id.clickStateLL).getVisibility());
		// Accepting must leave two friendship rows on the backend. Row 0 has the current user as
		// uid and the sender as subuid.
		assertTrue(Screens.idleUntil(() -> backend.server.friends.size() == 2));
		assertEquals(me, backend.server.friends.get(0).s("uid"));
		assertEquals(amy, backend.server.friends.get(0).s("subuid"));
	}
}
