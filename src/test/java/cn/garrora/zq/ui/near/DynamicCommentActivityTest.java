/*
 * Robolectric test of commenting on a post, plus helpers that other near tests reuse. seedPost
 * stores a user and has it publish over HTTP, call sends one request and requires success, and
 * shows checks the screen for a text. The test opens the comment screen, sends a comment and
 * checks the stored record and the list.
 */
package cn.garrora.zq.ui.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 评论动态：在评论页写下评论并发送，服务器记下（加密的）评论，列表里显示出来
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommentActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Adds a user to the server's store and has it publish a post over HTTP; returns the post's id. */
	public static String seedPost(ZQServer server, String uid, String nickname, String content) throws Exception {
		// The user record holds the fields the screens read, with card id "zq" + uid. Putting it
		// straight into the store lets the author post without logging in.
		server.users.put(uid, new ZQServer.Rec("uid", uid, "zqcardid", "zq" + uid, "nickname", nickname, "photo", "",
				"isvip", 0, "issign", 0, "ischeck", 1, "isopencard", 1, "zqmoney", 100, "lbslat", 0));
		// The post is created through the server's HTTP endpoint, so it is stored the same way the
		// app's own posts are.
		call("userdynamic/adddynamic.jsp", "uid", uid, "content", content, "piclist", "p1.jpg", "dtype", "3",
				"issee", "1", "lat", "31.23", "lng", "121.47");
		String did = null;
		// Finds the id by scanning the stored posts for this uid and content. If several match,
		// the last one iterated wins; if none match, null is returned.
		for (ZQServer.Rec d : server.dynamics.values()) {
			if (d.s("uid").equals(uid) && d.s("content").equals(content)) {
				did = d.s("did");
			}
		}
		return did;
	}

	/** Calls the server over HTTP as another phone would. */
	public static JSONObject call(String path, String... kv) throws Exception {
		AjaxParams params = new AjaxParams();
		// kv holds key-value pairs in order, e.g. "uid", "200001", "did", did; an odd count would
		// overrun at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		// getSync blocks until the response arrives; its body is cast to String and then parsed as
		// JSON.
		JSONObject json = new JSONObject((String) new FinalHttp().getSync("http://api.example/server/" + path, params));
		// Any reply whose error field is not 1 fails the calling test here.
		assertEquals(1, json.getInt("error"));
		return json;
	}

	/** Whether a view of the activity, other than the text still typed in the input, shows the text. */
	public static boolean shows(android.app.Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText collects views whose text contains the string, ignoring case.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Edit fields are dropped so that text still typed into the input does not count as shown.
		found.removeIf(view -> view instanceof EditText);
		return !found.isEmpty();
	}

	@Test
	public void commentIsSentAndListed() throws Exception {
		String did = seedPost(backend.server, "200001", "阿明", "求推荐靠谱的家政");
		String me = Screens.logIn(backend.server, "13800000021", "secret21");
		// as the Near list's comment button opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicCommentActivity.class)
				.putExtra("uid", "200001").putExtra("did", did).putExtra("position", 0).putExtra("isShowKeyboard", true);
		DynamicCommentActivity comment = Screens.open(intent);
		((EditText) comment.findViewById(R.id.commentEditText)).setText("我认识一家，回头私信你");
		comment.findViewById(R.id.sendTextView).performClick();

		// Sending finishes after the click returns, so the test waits for the server to store the
		// comment.
		assertTrue(Screens.idleUntil(() -> !backend.server.comments.isEmpty()));
		// Only one comment exists at this point, so the first value is the one just sent.
		ZQServer.Rec stored = backend.server.comments.values().iterator().next();
		assertEquals(me, stored.s("uid"));
		assertEquals(did, stored.s("did"));
		// "0" marks a comment on the post itself rather than a reply to someone.
		assertEquals("0", stored.s("subuid"));
		assertEquals("我认识一家，回头私信你", DesCipher.decrypt(stored.s("content")));
		assertTrue(Screens.idleUntil(() -> shows(comment, "我认识一家，回头私信你")));
		EditText box = (EditText) comment.findViewById(R.id.commentEditText);
		// The input is emptied once the comment has been sent.
		assertTrue(Screens.idleUntil(() -> box.getText().length() == 0));
	}
}
