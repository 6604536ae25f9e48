/*
 * Robolectric test of sending feedback. It logs in, opens the feedback screen from the About page,
 * types a message and taps the title bar's right button. It then waits for the screen to finish
 * and checks the single record the server stored.
 */
package cn.garrora.zq.ui.mine.setting.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mine.setting.AboutActivity;
import cn.garrora.zq.widget.CustomEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 意见反馈：在“关于”页点“意见反馈”，写下意见提交，服务器收到这位用户的反馈，页面提示成功后关闭
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sendFeedback() throws Exception {
		String uid = Screens.logIn(backend.server, "13900000091", "secret91");
		AboutActivity about = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
		about.findViewById(R.id.feedbackLayout).performClick();
		// Takes the activity that the About page started and opens it.
		FeedbackActivity feedback = Screens.next(about);

		((CustomEditText) feedback.findViewById(R.id.feedbackEdit)).setText("希望能按距离筛选附近的人");
		feedback.findViewById(R.id.titleRightBtn).performClick();
		// The screen finishing signals that the submission is done, so the server checks come
		// after it.
		assertTrue(Screens.idleUntil(feedback::isFinishing));

		assertEquals(1, backend.server.feedbacks.size());
		ZQServer.Rec sent = backend.server.feedbacks.get(0);
		// The feedback is tied to the uid returned by the login.
		assertEquals(uid, sent.s("uid"));
		assertEquals("希望能按距离筛选附近的人", sent.s("content"));
		// The form sends "1" as the feedback type field.
		assertEquals("1", sent.s("ftype"));
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}
}
