/*
 * Checks answering a commenter from a notice. The reply button on the notice row opens the reply
 * screen. Sending text there stores an encrypted comment from me on the same post, addressed to
 * the commenter. The screen then shows the success toast and finishes with result code 2.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 回复与我相关的评论：点通知上的回复，写好发送，服务器记下回复给评论人的评论，回复页关闭
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WithMeReplyActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void commenterIsAnswered() throws Exception {
		String me = Screens.logIn(backend.server, "13800000102", "secret102");
		String did = WithMeActivityTest.myPost(backend.server, me, "旧手机出售");
		WithMeActivityTest.commentOn(backend.server, me, did, "多少钱？");
		WithMeActivity withMe = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WithMeActivity.class));
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(withMe, "多少钱？")));
		// Child 1 is the only notice, after the pull header, and it is that row's reply button,
		// not the row itself, that opens the reply screen.
		WithMeActivityTest.list(withMe).getChildAt(1).findViewById(R.id.item_WithMe_ReplyButton).performClick();
		WithMeReplyActivity reply = Screens.next(withMe);
		((EditText) reply.findViewById(R.id.ReplyEditText)).setText("三百，可小刀");
		reply.findViewById(R.id.titleRightBtn).performClick();

		// The reply screen must finish on its own after the send.
		assertTrue(Screens.idleUntil(() -> reply.isFinishing()));
		assertEquals(reply.getString(R.string.comment_on_success), ShadowToast.getTextOfLatestToast());
		ZQServer.Rec answer = null;
		// The answer is the only comment by me, since the other comment is the commenter's.
		for (ZQServer.Rec c : backend.server.comments.values()) {
			if (c.s("uid").equals(me)) {
				answer = c;
			}
		}
		assertEquals(did, answer.s("did"));
		// subuid is the commenter's uid, carried over from the notice.
		assertEquals("200001", answer.s("subuid"));
		assertEquals("三百，可小刀", DesCipher.decrypt(answer.s("content")));
		// The result code the reply screen set before finishing must be 2.
		assertEquals(2, shadowOf(reply).getResultCode());
	}
}
