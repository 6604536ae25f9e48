/*
 * Checks replying to another user's comment on a post. Clicking the comment row offers a choice,
 * and its reply entry starts the reply screen addressed to the commenter. Sending text there
 * stores a second comment from me whose subuid is the commenter's id. The first comment is posted
 * by the post's author before login, so the server ends with exactly two comments, and the one by
 * me is the answer.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;
import cn.garrora.zq.ui.publish.SendDynamicActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 回复一条评论：点别人的评论，选“回复”，写好发送，服务器记下回复给此人的评论
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SingleDisplayDynamicAtivityReplyTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void commentIsReplied() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山");
		// Posts the comment that will be answered, encrypted, with subuid 0.
		DynamicCommentActivityTest.call("userdynamic/reviewuserdynamic.jsp", "uid", "200001", "did", did, "subuid", "0",
				"content", DesCipher.encrypt("带上水"));
		String me = Screens.logIn(backend.server, "13800000085", "secret85");
		SingleDisplayDynamicAtivity single = Screens.open(SingleDisplayDynamicAtivityTest.open(backend.server, did));
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "带上水")));
		ListView list = ((PullToRefreshListView) single.findViewById(R.id.singleDisplayDynamic_List)).getRefreshableView();
		// after the pull header and the post
		list.performItemClick(list.getChildAt(2), 2, 0);
		// The always-true condition is used only to let pending main-thread work run, and its
		// result is not asserted.
		Screens.idleUntil(() -> true);
		// Picks the entry labelled with the reply string from whatever the row click opened.
		SendDynamicActivityTest.clickText(single, single.getString(R.string.reply));
		Intent started = shadowOf(single).getNextStartedActivityForResult().intent;
		// subuid is the commenter's uid, unlike the 0 used for a comment on the post itself.
		assertEquals("200001", started.getStringExtra("subuid"));
		WithMeReplyActivity reply = Screens.open(started);
		((EditText) reply.findViewById(R.id.ReplyEditText)).setText("好的");
		reply.findViewById(R.id.titleRightBtn).performClick();

		// Two comments means the original plus my reply.
		assertTrue(Screens.idleUntil(() -> backend.server.comments.size() == 2));
		ZQServer.Rec answer = null;
		// The answer is found by my uid rather than by its position in the store.
		for (ZQServer.Rec c : backend.server.comments.values()) {
			if (c.s("uid").equals(me)) {
				answer = c;
			}
		}
		assertEquals("200001", answer.s("subuid"));
		assertEquals("好的", DesCipher.decrypt(answer.s("content")));
	}
}
