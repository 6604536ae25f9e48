/*
 * Clears the friend-request list. Two invitations arrive through the contact manager, so the
 * invite table holds two unread requests and the list shows two rows. The title button then opens
 * a confirm dialog, and its right button must empty the table, bring the unread count to zero,
 * show the empty view and hide the list.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
 * 新的朋友：“清空”确认后所有申请（和未读数）删除，列表换成空页
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsMsgActivityClearTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void clearsAllRequests() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000121", "pw", "nickname", "Amy");
		String bob = Screens.signUp(backend.server, "13900000122", "pw", "nickname", "Bob");
		Screens.logIn(backend.server, "13800000121", "secret121");
		// onInvited is given each sender's thirduid from the backend record, not the uid that
		// signUp returned.
		EMContactManager.getInstance().onInvited(backend.server.users.get(amy).s("thirduid"), "我是Amy");
		EMContactManager.getInstance().onInvited(backend.server.users.get(bob).s("thirduid"), "我是Bob");
		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		// Two unread before the screen opens shows each invitation was stored once.
		assertEquals(2, dao.getUnreadMessagesCount());
		NewFriendsMsgActivity screen = NewFriendsMsgActivityTest.open();
		assertEquals(2, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());

		screen.findViewById(R.id.titleRightBtn).performClick();
		// The latest dialog is the one the title button just showed, and its right button confirms
		// the clear.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();
		assertTrue(dao.getMessagesList().isEmpty());
		assertEquals(0, dao.getUnreadMessagesCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.message_empty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
	}
}
