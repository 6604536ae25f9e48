/*
 * Checks that the owner of a post can delete someone else's comment on it. The owner long-presses
 * the comment row and confirms the dialog; the server's comment store then empties, the comment
 * disappears from the page, and a deletion toast is shown. Unlike the other post tests, the
 * logged-in user creates the post here through the add endpoint, so the user who long-presses is
 * the post's owner.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 删除评论：动态的主人长按一条评论并确认，服务器删去这条评论，页面上也不再显示
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SingleDisplayDynamicAtivityDeleteCommentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void ownerDeletesAComment() throws Exception {
		String me = Screens.logIn(backend.server, "13800000086", "secret86");
		// Publishes the post as me, with one picture and a fixed position.
		DynamicCommentActivityTest.call("userdynamic/adddynamic.jsp", "uid", me, "content", "旧手机出售", "piclist", "p.jpg",
				"dtype", "3", "issee", "1", "lat", "31.23", "lng", "121.47");
		// The server holds only this post, so the first key is its id.
		String did = backend.server.dynamics.keySet().iterator().next();
		// The commenter is added to the server's users before the comment is posted.
		backend.server.users.put("200001", new ZQServer.Rec("uid", "200001", "nickname", "阿明", "photo", ""));
		// The comment is encrypted as the server stores it, and subuid 0 marks it as a comment on
		// the post.
		DynamicCommentActivityTest.call("userdynamic/reviewuserdynamic.jsp", "uid", "200001", "did", did, "subuid", "0",
				"content", DesCipher.encrypt("广告勿扰"));
		SingleDisplayDynamicAtivity single = Screens.open(SingleDisplayDynamicAtivityTest.open(backend.server, did));
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "广告勿扰")));
		ListView list = ((PullToRefreshListView) single.findViewById(R.id.singleDisplayDynamic_List)).getRefreshableView();
		// Child 0 is the pull header and child 1 is the post, so child 2 is the only comment.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();

		// The server store is checked first, and the page is then polled separately for the text
		// to vanish.
		assertTrue(Screens.idleUntil(() -> backend.server.comments.isEmpty()));
		assertTrue(Screens.idleUntil(() -> !SingleDisplayDynamicAtivityTest.shows(single, "广告勿扰")));
		// The latest toast must be the delete-success string.
		assertEquals(single.getString(R.string.mail_delete_succeed), ShadowToast.getTextOfLatestToast());
	}
}
