/*
 * Checks that a post opened the way a shared chat message opens it shows its content, its comments
 * and its author, and that opening it counts one view on the server. open builds that intent from
 * the server record, and shows searches an activity's view tree for text. Both helpers are reused
 * by the other post and notice tests in this package.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 查看一条动态：从聊天里分享的动态打开，显示这条动态和它的评论，服务器记一次浏览
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SingleDisplayDynamicAtivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The post as a chat message that shares it hands it on (ChatFragment). */
	public static Intent open(ZQServer server, String did) {
		// The post must already exist on the server, since its record supplies the content, the
		// author uid and the picture list.
		ZQServer.Rec post = server.dynamics.get(did);
		PostStats bean = new PostStats();
		bean.setDid(did);
		bean.setContent(post.s("content"));
		bean.setUid(post.s("uid"));
		// piclist is split on commas, so a single name gives a one-item list; the result is copied
		// into an ArrayList instead of the fixed-size view that asList returns.
		bean.setPictures(new ArrayList<String>(Arrays.asList(post.s("piclist").split(","))));
		// Only the id, content, uid and pictures are set on the bean, which is passed as a
		// serializable extra under bean.
		return new Intent(RuntimeEnvironment.getApplication(), SingleDisplayDynamicAtivity.class).putExtra("bean", bean);
	}

	public static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches any view under the decor view whose text contains the given text, ignoring case.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void postIsShownWithItsComments() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山");
		DynamicCommentActivityTest.call("userdynamic/reviewuserdynamic.jsp", "uid", "200001", "did", did, "subuid", "0",
				"content", DesCipher.encrypt("带上水"));
		Screens.logIn(backend.server, "13800000081", "secret81");
		SingleDisplayDynamicAtivity single = Screens.open(open(backend.server, did));

		// The post's content and its comment must both appear, which shows that the comments were
		// fetched along with the post.
		assertTrue(Screens.idleUntil(() -> shows(single, "周末一起爬山") && shows(single, "带上水")));
		assertTrue(Screens.idleUntil(() -> shows(single, "阿明")));
		// Opening the post once must leave its view count at exactly 1.
		assertEquals(1, backend.server.dynamics.get(did).i("viewcount"));
	}
}
