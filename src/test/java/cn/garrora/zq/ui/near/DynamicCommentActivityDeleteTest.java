/*
 * Robolectric test of deleting one's own comment. It seeds another user's post and adds a comment
 * by the logged-in user over HTTP. It then opens the comment screen for that post, long-presses
 * the comment row and confirms, and checks both the server and the list.
 */
package cn.garrora.zq.ui.near;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 删除评论：长按自己的评论并确认，服务器删去这条评论，列表里也不再显示
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommentActivityDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void ownCommentIsDeleted() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "求推荐靠谱的家政");
		String me = Screens.logIn(backend.server, "13800000023", "secret23");
		// The comment is sent through the server's HTTP endpoint with its content DES-encrypted.
		DynamicCommentActivityTest.call("userdynamic/reviewuserdynamic.jsp", "uid", me, "did", did, "subuid", "0",
				"content", DesCipher.encrypt("说错了"));
		DynamicCommentActivity comment = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
				DynamicCommentActivity.class).putExtra("uid", "200001").putExtra("did", did).putExtra("position", 0));
		ListView list = ((PullToRefreshListView) comment.findViewById(R.id.refreshListView))
				.getRefreshableView();
		// The comment row has to be in the list before it can be long-pressed.
		assertTrue(Screens.idleUntil(() -> DynamicCommentActivityTest.shows(comment, "说错了")));
		// Position 1 is the first comment, because the pull-to-refresh list has its header at
		// position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.msg_dialog_btn_right).performClick();

		// The server's comment store must end up empty, and the list must stop showing the text.
		assertTrue(Screens.idleUntil(() -> backend.server.comments.isEmpty()));
		assertTrue(Screens.idleUntil(() -> !DynamicCommentActivityTest.shows(comment, "说错了")));
		// The confirm dialog has been dismissed once the deletion is done.
		assertFalse(confirm.isShowing());
	}
}
