/*
 * Checks the outsider view of group details. With gstate 3, the bottom button must show the apply
 * text, and clicking it must end with the sent toast. Another account owns the group, so the
 * logged-in user is not among its members.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 群资料：不在群里的人打开附近的群，按“申请加入”把申请发给群主，提示已发送
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityApplyTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void outsiderAppliesToJoin() throws Exception {
		String owner = Screens.signUp(backend.server, "13900000023", "pw", "nickname", "阿峰");
		Screens.logIn(backend.server, "13800000023", "secret23");
		ZQServer.Rec group = GroupDetailActivityTest.group(backend.server, "503", "羽毛球", owner);

		GroupDetailActivity detail = GroupDetailActivityTest.openDetail(group, 3);
		Button bottom = (Button) detail.findViewById(R.id.group_detail_bottom_btn);
		assertEquals(detail.getString(R.string.mail_apply_group), bottom.getText().toString());
		bottom.performClick();
		// The wait's result is not asserted, so the check below is what fails if no toast
		// appeared.
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);

		assertEquals(detail.getString(R.string.mail_add_group_succeed), ShadowToast.getTextOfLatestToast());
	}
}
