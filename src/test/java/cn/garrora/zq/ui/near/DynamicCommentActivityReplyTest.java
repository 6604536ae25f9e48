/*
 * Robolectric test of replying to a comment. The post's author comments, another user opens the
 * comment screen and taps that comment, then types and sends a reply. The test checks the reply's
 * target and decrypted content on the server, and the reply line in the list.
 */
package cn.garrora.zq.ui.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 回复评论：点别人的评论，输入框提示“回复 某某：”，发送后服务器记下回复给此人的评论，列表显示“回复 某某：”
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommentActivityReplyTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void tappedCommentIsReplied() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "求推荐靠谱的家政");
		// The post's author comments first, so there is a comment to reply to.
		DynamicCommentActivityTest.call("userdynamic/reviewuserdynamic.jsp", "uid", "200001", "did", did, "subuid", "0",
				"content", DesCipher.encrypt("有人吗"));
		// Logs in as a different user, who will write the reply.
		String me = Screens.logIn(backend.server, "13800000022", "secret22");
		DynamicCommentActivity comment = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
				DynamicCommentActivity.class).putExtra("uid", "200001").putExtra("did", did).putExtra("position", 0));
		ListView list = ((PullToRefreshListView) comment.findViewById(R.id.refreshListView))
				.getRefreshableView();
		assertTrue(Screens.idleUntil(() -> DynamicCommentActivityTest.shows(comment, "有人吗")));
		// the first row after the list's pull header
		list.performItemClick(list.getChildAt(1), 1, 0);
		EditText edit = (EditText) comment.findViewById(R.id.commentEditText);
		// The hint names the author by the nickname in the seeded user record.
		assertEquals("回复 阿明：", edit.getHint().toString());
		edit.setText("我在");
		comment.findViewById(R.id.sendTextView).performClick();

		// Two comments exist at the end: the author's and the reply.
		assertTrue(Screens.idleUntil(() -> backend.server.comments.size() == 2));
		ZQServer.Rec reply = null;
		// The reply is the stored comment whose uid is the logged-in user.
		for (ZQServer.Rec c : backend.server.comments.values()) {
			if (c.s("uid").equals(me)) {
				reply = c;
			}
		}
		// subuid holds the uid of the person being replied to, here the post's author.
		assertEquals("200001", reply.s("subuid"));
		// The stored content is encrypted, so it is decrypted before comparing.
		assertEquals("我在", DesCipher.decrypt(reply.s("content")));
		// The list shows the reply with the "回复 阿明：" prefix in front of its text.
		assertTrue(Screens.idleUntil(() -> DynamicCommentActivityTest.shows(comment, "回复 阿明：我在")));
	}
}
