/*
 * Deletes one friend request by long press. Two invitations are stored, the row for the newer one
 * is long-pressed, and the confirm dialog is accepted. Afterwards the list and the invite table
 * must each hold only the older sender's request, and the unread count must fall from two to one.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 新的朋友：长按一条申请并确认删除，该申请被拒绝并从列表和库中删去，未读数减一
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsMsgActivityDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void deletesOneRequest() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000201", "pw", "nickname", "Amy");
		String bob = Screens.signUp(backend.server, "13900000202", "pw", "nickname", "Bob");
		Screens.logIn(backend.server, "13800000201", "secret201");
		EMContactManager.getInstance().onInvited(backend.server.users.get(amy).s("thirduid"), "我是Amy");
		EMContactManager.getInstance().onInvited(backend.server.users.get(bob).s("thirduid"), "我是Bob");
		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		NewFriendsMsgActivity screen = NewFriendsMsgActivityTest.open();
		ListView list = (ListView) screen.findViewById(R.id.list);

		// 新的在前：第 0 行是 Bob
		list.getOnItemLongClickListener().onItemLongClick(list, NewFriendsMsgActivityTest.row(screen, 0, "Bob"), 0, 0);
		// The long-press listener was called directly with a row from row(), which waits for the
		// name to load. The right dialog button then confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, dao.getMessagesList().size());
		// The remaining request comes from the first sender's thirduid, so the newer request was
		// the one deleted.
		assertEquals(backend.server.users.get(amy).s("thirduid"), dao.getMessagesList().get(0).getFrom());
		// The unread count is polled, not read at once, so it may settle after the delete returns.
		assertTrue(Screens.idleUntil(() -> dao.getUnreadMessagesCount() == 1));
	}
}
