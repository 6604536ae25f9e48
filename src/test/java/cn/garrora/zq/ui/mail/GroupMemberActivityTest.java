/*
 * Checks the owner's member screen. Rows show the identity marker only on the owner's row. The
 * delete mode from the more menu (view id 101) hides the delete button on the owner's row.
 * Clicking another member's delete button and confirming the dialog removes that member on the
 * server, shows the success toast, and leaves two rows in the list. row finds a list row by its
 * displayed name through GroupFragmentTest.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.mail.GroupFragmentTest;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 群成员：列出群里的人（群主有标记）；群主进入删除模式，删掉一个成员，服务器的群里不再有他
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * The row is looked up by the name text in group_menber_list_name, so each account needs a
	 * distinct nickname.
	 */
	private static View row(ListView list, String name) {
		return GroupFragmentTest.row(list, R.id.group_menber_list_name, name);
	}

	@Test
	public void ownerRemovesAMember() throws Exception {
		String first = Screens.signUp(backend.server, "13900000031", "pw", "nickname", "小林");
		String second = Screens.signUp(backend.server, "13900000032", "pw", "nickname", "阿峰");
		String uid = Screens.logIn(backend.server, "13800000031", "secret31");
		// The owner's nickname is set so the owner's own row can be found by name like the others.
		backend.server.users.get(uid).set("nickname", "老周");
		GroupDetailActivityTest.group(backend.server, "601", "周末徒步", uid, first, second);
		EMGroupManager.getInstance().onGroupJoined(new EMGroup("hx601", "周末徒步", uid, Arrays.asList(uid, first, second)));

		GroupMemberActivity members = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class)
				.putExtra("groupid", "601").putExtra("ismaster", true).putExtra("thirdid", "hx601"));
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.group_member_list)).getRefreshableView();
		// Waiting for the last-added member's name ensures the list has loaded before rows are
		// inspected.
		GroupFragmentTest.waitForRow(list, R.id.group_menber_list_name, "阿峰");
		assertEquals(View.VISIBLE, row(list, "老周").findViewById(R.id.group_menber_list_identity_text).getVisibility());
		assertEquals(View.GONE, row(list, "小林").findViewById(R.id.group_menber_list_identity_text).getVisibility());

		members.findViewById(R.id.titleRightBtn).performClick();
		Screens.idleUntil(() -> members.getWindow().getDecorView().findViewById(101) != null);
		members.getWindow().getDecorView().findViewById(101).performClick(); // 删除成员
		assertEquals(View.GONE, row(list, "老周").findViewById(R.id.group_menber_list_delete_btn).getVisibility());
		row(list, "小林").findViewById(R.id.group_menber_list_delete_btn).performClick();
		// The right button of the confirmation dialog confirms the delete, and it comes from the
		// support library's resources.
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		// Result code 23 is taken as the signal that the delete has finished, so the server checks
		// follow it.
		Screens.idleUntil(() -> shadowOf(members).getResultCode() == 23);

		assertFalse(backend.server.members.stream().anyMatch(m -> m.s("groupid").equals("601") && m.s("uid").equals(first)));
		assertEquals(2, backend.server.members.stream().filter(m -> m.s("groupid").equals("601")).count());
		assertEquals(members.getString(R.string.mail_group_idelete_member_succeed), ShadowToast.getTextOfLatestToast());
		// The main looper is drained so a list refresh posted after the delete is applied before
		// rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Header and footer views are subtracted from the adapter count so only member rows
		// remain: three members minus one gives 2.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
