/*
 * Tests the list of notices about comments on my posts and provides helpers that the other notice
 * tests reuse. myPost publishes a post for me through the add endpoint and finds its id by
 * content. commentOn posts an encrypted comment from a fixed second user, then delivers a chat
 * message from account 10002. That message's content attribute carries the post's fields, the
 * commenter's info and the comment text as JSON. The test pushes one notice, opens the screen, and
 * pushes a second while the screen is open. It then taps the post area of the newest row and
 * checks that the opened post page shows both the comment and the post.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 与我相关：别人评论了我的动态，系统帐号 10002 推来的通知按新的在前列出，打开着也会收到新的；点被评论的动态打开它
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WithMeActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Me publishes a post on the server; returns its id. */
	public static String myPost(ZQServer server, String me, String content) throws Exception {
		DynamicCommentActivityTest.call("userdynamic/adddynamic.jsp", "uid", me, "content", content, "piclist", "p.jpg",
				"dtype", "3", "issee", "1", "lat", "31.23", "lng", "121.47");
		String did = null;
		// Matches by content: if several posts share it, the last one iterated wins, and null is
		// returned when none matches.
		for (ZQServer.Rec d : server.dynamics.values()) {
			if (d.s("content").equals(content)) {
				did = d.s("did");
			}
		}
		return did;
	}

	/**
	 * The user 200001 (阿明) comments on the post of me on the server, and the system account 10002 tells me
	 * of it, as the backend did.
	 */
	public static void commentOn(ZQServer server, String me, String did, String text) throws Exception {
		// The commenter is created only if missing, so several calls in one test share one record.
		if (!server.users.containsKey("200001")) {
			server.users.put("200001", new ZQServer.Rec("uid", "200001", "thirduid", "200001", "zqcardid", "zqming",
					"nickname", "阿明", "photo", "", "isvip", 0, "issign", 0, "ischeck", 0, "zqmoney", 100, "lbslat", 0));
		}
		// The real comment is stored on the server first, so the post page opened from the notice
		// can list it.
		DynamicCommentActivityTest.call("userdynamic/reviewuserdynamic.jsp", "uid", "200001", "did", did, "subuid", "0",
				"content", DesCipher.encrypt(text));
		// The post must already exist, since its record supplies the fields copied below.
		ZQServer.Rec post = server.dynamics.get(did);
		JSONObject content = new JSONObject();
		// Copies eight of the post's fields as strings into the notice JSON.
		for (String key : new String[] { "did", "uid", "ctime", "title", "content", "piclist", "isfancy", "isradio" }) {
			content.put(key, post.s(key));
		}
		// The counters are fixed values, with one comment.
		content.put("ischeck", "0").put("praisenum", "0").put("viewcount", "0").put("commentcount", "1");
		// userinfo nests the commenter's nickname, uid and photo, along with empty reply and note
		// fields.
		content.put("userinfo", new JSONObject().put("nickname", "阿明").put("uid", "200001").put("photo", "")
				.put("replycontent", "").put("note", ""));
		// commentmsg repeats the comment text, which is also the message's text body.
		content.put("issuernote", "").put("commentmsg", text);
		EMMessage message = EMMessage.createReceiveMessage("10002", me, new TextMessageBody(text));
		message.setAttribute("content", content.toString());
		// The message lands in the 10002 conversation, which the clear and delete tests count.
		EMChatManager.getInstance().receiveMessage(message);
	}

	public static ListView list(WithMeActivity activity) {
		// Unwraps the pull-to-refresh widget; child 0 of the returned ListView is its pull header.
		return ((PullToRefreshListView) activity.findViewById(R.id.refreshVList)).getRefreshableView();
	}

	@Test
	public void commentsOnMyPostsAreListedAndOpened() throws Exception {
		String me = Screens.logIn(backend.server, "13800000101", "secret101");
		String did = myPost(backend.server, me, "旧手机出售");
		commentOn(backend.server, me, did, "多少钱？");
		WithMeActivity withMe = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WithMeActivity.class));
		// The row must show the comment, the commenter's nickname and the post's content before
		// the test goes on.
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(withMe, "多少钱？")
				&& SingleDisplayDynamicAtivityTest.shows(withMe, "阿明") && SingleDisplayDynamicAtivityTest.shows(withMe, "旧手机出售")));
		// Pushed while the screen is open, to check that new notices are added without reopening
		// the screen.
		commentOn(backend.server, me, did, "还在吗？");
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(withMe, "还在吗？")));

		// the newest, first after the list's pull header
		list(withMe).getChildAt(1).findViewById(R.id.item_WithMe_ReleaseRelativeLayout).performClick();
		// Tapping the post area starts the single-post screen, not the reply screen.
		Intent open = shadowOf(withMe).getNextStartedActivity();
		assertEquals(SingleDisplayDynamicAtivity.class.getName(), open.getComponent().getClassName());
		SingleDisplayDynamicAtivity single = Screens.open(open);
		// The opened post page lists the comment stored on the server by commentOn.
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "多少钱？")));
		assertTrue(SingleDisplayDynamicAtivityTest.shows(single, "旧手机出售"));
	}
}
