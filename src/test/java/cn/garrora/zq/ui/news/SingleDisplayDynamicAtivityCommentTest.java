/*
 * Checks the full comment round trip on a single post. The comment button starts the reply screen
 * for a result, and the text sent there is stored on the server, encrypted with DesCipher, under
 * the current user and post. After the result is handed back, the new comment appears under the
 * post. Robolectric does not launch started activities by itself, so the test opens the reply
 * screen from the captured intent and feeds its result back by hand.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 评论这条动态：点评论打开评论页，写好发送后回到动态，服务器记下评论，评论列在动态下面
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SingleDisplayDynamicAtivityCommentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void commentIsWrittenAndListed() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山");
		String me = Screens.logIn(backend.server, "13800000084", "secret84");
		SingleDisplayDynamicAtivity single = Screens.open(SingleDisplayDynamicAtivityTest.open(backend.server, did));
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "阿明")));
		single.findViewById(R.id.singleDisplayDynamic_comment).performClick();
		ShadowActivity.IntentForResult started = shadowOf(single).getNextStartedActivityForResult();
		// A comment on the post itself carries subuid 0; the reply test shows the commenter's id
		// in this place instead.
		assertEquals("0", started.intent.getStringExtra("subuid"));
		WithMeReplyActivity reply = Screens.open(started.intent);
		((EditText) reply.findViewById(R.id.ReplyEditText)).setText("算我一个");
		// The title bar's right button sends the comment.
		reply.findViewById(R.id.titleRightBtn).performClick();

		assertTrue(Screens.idleUntil(() -> reply.isFinishing()));
		// The single stored comment is taken, since no other comment exists in this test.
		ZQServer.Rec stored = backend.server.comments.values().iterator().next();
		assertEquals(me, stored.s("uid"));
		assertEquals(did, stored.s("did"));
		// Content is stored encrypted, so it is decrypted before the comparison.
		assertEquals("算我一个", DesCipher.decrypt(stored.s("content")));
		// Delivers the reply screen's result code and intent to the post screen's
		// onActivityResult, because the test opened the reply screen itself.
		shadowOf(single).receiveResult(started.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "算我一个")));
	}
}
