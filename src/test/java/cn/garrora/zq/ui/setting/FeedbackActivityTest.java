/*
 * Checks the feedback screen's two paths for a logged-in user. Submitting with nothing typed must
 * show the feedback_content dialog and leave server.feedbacks empty. After the dialog is dismissed
 * and an opinion is typed, submitting must finish the screen and show the feedback_success toast.
 * The server must then hold exactly one feedback with the user's uid, the text and version "1.0".
 */
package cn.garrora.zq.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 意见反馈（X）：什么都没写就提交时提示填写内容、服务器不收；写了意见再提交，页面关闭并提示成功，服务器收到这条意见和版本号
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void emptyRefusedThenSent() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900211002", "secret02");
		FeedbackActivity feedback = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));

		feedback.findViewById(R.id.titleRightBtn).performClick();
		// The dialog is read straight after the click with no idling, so the empty check shows its
		// dialog within the click itself.
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(feedback.getString(R.string.feedback_content),
				((TextView) refused.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg)).getText().toString());
		assertTrue(backend.server.feedbacks.isEmpty());

		// The refusal dialog is dismissed before the opinion is typed and submitted.
		refused.dismiss();
		((EditText) feedback.findViewById(R.id.feedbackEt)).setText("附近的求助能按距离排序就好了");
		feedback.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(feedback::isFinishing));
		String thanks = feedback.getString(R.string.feedback_success);
		// The toast may appear after the screen has started finishing, so it is polled separately.
		assertTrue(Screens.idleUntil(() -> thanks.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, backend.server.feedbacks.size());
		assertEquals(me, backend.server.feedbacks.get(0).s("uid"));
		assertEquals("附近的求助能按距离排序就好了", backend.server.feedbacks.get(0).s("content"));
		// The submitted version must be the string "1.0".
		assertEquals("1.0", backend.server.feedbacks.get(0).s("version"));
	}
}
