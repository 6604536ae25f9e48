/*
 * Opens another user's card, reaches ReportActivity through the title-bar popup, submits a reason,
 * and checks the newest server report, the success toast and that the screen closes.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer.Rec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 在别人名片页的菜单里举报他：写下理由提交，服务器记下这条举报
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void reports() throws Exception {
		String other = Screens.signUp(backend.server, "13900200021", "secret21", "nickname", "骗子");
		String me = Screens.logInWithSdk(backend.server, "13900200022", "secret22");

		UserInfoDataActivity card = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UserInfoDataActivity.class)
				.putExtra("UID", other));
		// The title's right image button shows a PopupWindow; the report entry is looked up in its
		// content view.
		card.findViewById(R.id.titleRightImgBtn).performClick();
		TextView report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.reportPopTxt);
		report.performClick();
		ReportActivity screen = Screens.next(card);
		((EditText) screen.findViewById(R.id.reportEt)).setText("发广告");
		// Submitting is the title's right button.
		screen.findViewById(R.id.titleRightBtn).performClick();

		// Only the newest report is read, so earlier entries in the list don't affect the test.
		Rec last = backend.server.reports.get(backend.server.reports.size() - 1);
		// uid is the reporter and subuid the reported user.
		assertEquals(me, last.s("uid"));
		assertEquals(other, last.s("subuid"));
		assertEquals("发广告", last.s("content"));
		assertEquals(screen.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
