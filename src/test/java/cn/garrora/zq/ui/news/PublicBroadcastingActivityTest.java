/*
 * Tests the public-broadcast list screen and provides helpers that other tests in the package
 * reuse. broadcast publishes a post through the publish endpoint as a fixed verified user and
 * finds the stored record by its title. It then delivers a chat message from account 10001 whose
 * content attribute carries that record's fields as JSON. shows searches an activity's view tree
 * for text, and list unwraps the pull-to-refresh widget to its inner ListView. The test seeds two
 * broadcasts, opens the screen, pushes a third while it is open, and clicks a row to check the
 * intent that row starts.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.zq.server.ZQServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
 * 公益广播列表：系统帐号 10001 推来的公益广播按新的在前列出，打开着也会收到新的；点一条打开这条广播
 */
@RunWith(RobolectricTestRunner.class)
public class PublicBroadcastingActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * A verified user publishes a broadcast on the server, which the system account 10001 then pushes to
	 * the phone's user me as the backend did; returns the broadcast's id.
	 */
	public static String broadcast(ZQServer server, String me, String title) throws Exception {
		// The publishing user is created only if it is missing, so repeated calls within one test
		// share the same record.
		if (!server.users.containsKey("200001")) {
			server.users.put("200001", new ZQServer.Rec("uid", "200001", "thirduid", "200001", "zqcardid", "zqming",
					"nickname", "阿明", "photo", "", "isvip", 0, "issign", 0, "ischeck", 1, "zqmoney", 100, "lbslat", 0));
		}
		AjaxParams params = new AjaxParams();
		params.put("uid", "200001");
		params.put("title", title);
		params.put("content", title + "，请大家转告");
		params.put("piclist", "p.jpg");
		params.put("lat", "31.23");
		params.put("lng", "121.47");
		// getSync blocks until the reply arrives, and the reply text is parsed as JSON.
		JSONObject reply = new JSONObject((String) new FinalHttp().getSync("http://publish.example/server/userradio/adduserradio.jsp", params));
		// The reply's error field must equal 1, otherwise the test stops here before anything is
		// pushed.
		assertEquals(1, reply.getInt("error"));
		ZQServer.Rec radio = null;
		// Finds the stored record by its title; if several records share a title, the last one
		// iterated wins.
		for (ZQServer.Rec d : server.dynamics.values()) {
			if (d.s("title").equals(title)) {
				radio = d;
			}
		}
		JSONObject content = new JSONObject();
		// Copies these eight fields from the server record as strings, so the pushed JSON matches
		// what the server stored.
		for (String key : new String[] { "did", "uid", "ctime", "title", "content", "piclist", "isfancy", "isradio" }) {
			content.put(key, radio.s(key));
		}
		// Fixed values are used for the check state and the three counters, which all start at
		// zero.
		content.put("ischeck", "1").put("praisenum", "0").put("viewcount", "0").put("commentcount", "0");
		// The message goes from 10001 to me with the title as its text body, and the JSON is
		// attached under the content attribute.
		EMMessage message = EMMessage.createReceiveMessage("10001", me, new TextMessageBody(title));
		message.setAttribute("content", content.toString());
		// Receiving the message puts it in the 10001 conversation, which the delete test later
		// counts and reads.
		EMChatManager.getInstance().receiveMessage(message);
		// Returns the server's id, which the list test compares with the bean of the clicked row.
		return radio.s("did");
	}

	public static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with this flag collects every view under the decor view whose text
		// contains the given text, ignoring case.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	public static ListView list(PublicBroadcastingActivity activity) {
		// getRefreshableView returns the ListView inside the wrapper; the tests' comments place
		// the pull header at child 0.
		return ((PullToRefreshListView) activity.findViewById(R.id.mPublicBroadcastList)).getRefreshableView();
	}

	@Test
	public void broadcastsAreListedAndOpened() throws Exception {
		String me = Screens.logIn(backend.server, "13800000071", "secret71");
		broadcast(backend.server, me, "寻找走失老人");
		String did = broadcast(backend.server, me, "献血车周六到社区");
		PublicBroadcastingActivity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
				PublicBroadcastingActivity.class));
		// Both seeded broadcasts must appear before the live push below is tested.
		assertTrue(Screens.idleUntil(() -> shows(list, "寻找走失老人") && shows(list, "献血车周六到社区")));
		// Pushed while the screen is open, to check that a new broadcast appears without reopening
		// the screen.
		broadcast(backend.server, me, "旧衣回收");
		assertTrue(Screens.idleUntil(() -> shows(list, "旧衣回收")));

		ListView rows = list(list);
		// newest first, after the list's pull header
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		// With three broadcasts, child 1 is the newest and child 2 is the second newest, whose id
		// was kept in did, so the intent captured here belongs to that broadcast.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(SingleDisplayDynamicAtivity.class.getName(), open.getComponent().getClassName());
		// The started intent carries the post as a serializable PostStats under bean, and its id
		// and title must match the clicked broadcast.
		PostStats bean = (PostStats) open.getSerializableExtra("bean");
		assertEquals(did, bean.getId());
		assertEquals("献血车周六到社区", bean.getTitle());
	}
}
