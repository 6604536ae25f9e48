/*
 * Reports a user from the "more" popup on the user's card. The report screen is
 * GroupDescriptionActivity reused for the reason text. An empty reason is rejected with a toast,
 * and nothing reaches the server. A filled reason yields exactly one report row holding reporter,
 * reported user and text.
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
import org.robolectric.shadows.ShadowToast;

/**
 * 资料页“更多”里举报此人：填写理由提交，服务器收到举报；理由为空时提示并不提交
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityReportTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void reportsAUser() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000061", "pw", "nickname", "Amy");
		String me = Screens.logIn(backend.server, "13800000061", "secret61");
		PersonalDetailsActivity card = PersonalDetailsActivityTest.openCard(amy);
		card.findViewById(R.id.pd_more).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.report_layout).performClick();
		// The report entry opens GroupDescriptionActivity, whose edit box holds the reason.
		GroupDescriptionActivity report = Screens.next(card);

		// With the box empty, the toast is checked right away without idling, and the server's
		// report list must still be empty.
		report.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(report.getString(R.string.mail_report_none_text), ShadowToast.getTextOfLatestToast());
		assertTrue(backend.server.reports.isEmpty());

		((TextView) report.findViewById(R.id.group_description_edittext)).setText("发广告");
		report.findViewById(R.id.titleRightBtn).performClick();
		// The filled reason is sent asynchronously, so the test waits until exactly one report row
		// exists.
		assertTrue(Screens.idleUntil(() -> backend.server.reports.size() == 1));
		assertEquals(me, backend.server.reports.get(0).s("uid"));
		assertEquals(amy, backend.server.reports.get(0).s("subuid"));
		assertEquals("发广告", backend.server.reports.get(0).s("content"));
	}
}
