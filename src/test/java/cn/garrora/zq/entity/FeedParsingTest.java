/*
 * Builds one post, one comment and one collection by calling the fake server's HTTP endpoints
 * through FinalHttp. It then parses the getmydynamic and getcollectionlist JSON into Feed objects
 * and checks the fields the personal post page shows. User 100001 posts; user 100002 comments,
 * collects and views, so the per-viewer flags are read from 100002's side.
 */
package cn.garrora.zq.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

/**
 * 个人动态和收藏列表的 JSON（来自服务器）解析成 Feed，取出个人动态页显示的字段
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Alias for the rule's fake server, set in setUp.
	 */
	private ZQServer server;

	@Before
	public void setUp() throws Exception {
		server = backend.server;
		// The feed JSON draws its card id, nickname, photo and ischeck from these user records.
		server.users.put("100001", new ZQServer.Rec("uid", "100001", "zqcardid", "zqming", "nickname", "阿明",
				"photo", "ming.jpg", "isvip", 1, "issign", 0, "ischeck", 1, "lbslat", 0));
		server.users.put("100002", new ZQServer.Rec("uid", "100002", "zqcardid", "zqhong", "nickname", "小红",
				"photo", "hong.jpg", "isvip", 0, "issign", 0, "ischeck", 0, "lbslat", 0));
	}

	/**
	 * Sends the pairs in kv as request parameters: call("p", "uid", "1", "did", "2") puts uid=1
	 * and did=2. An odd count throws at kv[i + 1]. The GET is synchronous, and every endpoint used
	 * here must answer with error 1.
	 */
	private JSONObject call(String path, String... kv) throws Exception {
		AjaxParams params = new AjaxParams();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		JSONObject json = new JSONObject((String) new FinalHttp().getSync("http://app.example/hs_zqserver/" + path, params));
		assertEquals(1, json.getInt("error"));
		return json;
	}

	@Test
	public void myDynamicsAndCollectionsParseIntoFeeds() throws Exception {
		call("userdynamic/adddynamic.jsp", "uid", "100001", "content", "周末去爬山", "piclist", "a.jpg,b.jpg", "dtype", "0",
				"lat", "31.2", "lng", "121.5");
		// Only one post exists at this point, so the first key is its id.
		String did = server.dynamics.keySet().iterator().next();
		// The content sent here is what the parsed comment later returns through getEmail.
		call("userdynamic/reviewuserdynamic.jsp", "uid", "100002", "did", did, "subuid", "0", "content", "Q2lwaGVy");
		call("collection/addcollection.jsp", "uid", "100002", "did", did);

		// 100002 views 100001's posts, so isCollection is 1 (collected above) and isPraise is 0
		// (never praised).
		JSONArray mine = call("userdynamic/getmydynamic.jsp", "uid", "100002", "subuid", "100001",
				"limit", "10", "offset", "0").getJSONArray("myDynamic");
		Feed feed = Feed.parseFeed(mine.getJSONObject(0));
		assertEquals(did, feed.getId());
		assertEquals("100001", feed.getUid());
		assertEquals("zqming", feed.getCardId());
		assertEquals("阿明", feed.getNickname());
		assertEquals("ming.jpg", feed.getPhoto());
		assertEquals("周末去爬山", feed.getContent());
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), feed.getPictures());
		assertTrue(feed.getCTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// "1" comes from 100001's ischeck in setUp.
		assertEquals("1", feed.getIsCheck());
		assertEquals("1", feed.getIsCollection());
		assertEquals("0", feed.getIsPraise());
		assertEquals(0, feed.getPraiseNumValue());
		assertEquals(1, feed.getCommentCountValue());
		assertEquals(1, feed.getComments().size());
		assertEquals("小红", feed.getComments().get(0).getNickname());
		assertEquals("Q2lwaGVy", feed.getComments().get(0).getEmail());
		assertTrue(feed.isVisible());

		JSONArray collected = call("user/getcollectionlist.jsp", "uid", "100002", "limit", "10", "offset", "0")
				.getJSONArray("collectionlist");
		// Collection entries are parsed with parseDidFeed rather than parseFeed, yet they carry
		// the same post id.
		Feed collection = Feed.parseDidFeed(collected.getJSONObject(0));
		assertEquals(did, collection.getId());
		// 分页重复返回的同一条动态只保留一次
		assertTrue(Arrays.asList(feed).contains(collection));
	}
}
