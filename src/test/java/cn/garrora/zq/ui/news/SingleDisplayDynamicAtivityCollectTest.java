/*
 * Checks that tapping the collect button on a single post does three things: it records a
 * collection on the server for the logged-in user and that post, it marks the button as selected,
 * and it shows the success toast. The post is seeded by another user before login, and the test
 * runs on a tall 360 by 1600 dp screen.
 */
package cn.garrora.zq.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 收藏这条动态：点收藏，服务器记下收藏，按钮变为已收藏
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SingleDisplayDynamicAtivityCollectTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void postIsCollected() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山");
		String me = Screens.logIn(backend.server, "13800000083", "secret83");
		SingleDisplayDynamicAtivity single = Screens.open(SingleDisplayDynamicAtivityTest.open(backend.server, did));
		// Waiting for the author's nickname makes sure the page has loaded before the button is
		// pressed.
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "阿明")));
		single.findViewById(R.id.singleDisplayDynamic_collection).performClick();

		// collections is a list, and its first entry must belong to me and to this post.
		assertTrue(Screens.idleUntil(() -> !backend.server.collections.isEmpty()));
		assertEquals(me, backend.server.collections.get(0).s("uid"));
		assertEquals(did, backend.server.collections.get(0).s("did"));
		// The selected state of the button is polled separately, because it may change after the
		// server write.
		assertTrue(Screens.idleUntil(() -> single.findViewById(R.id.singleDisplayDynamic_collection).isSelected()));
		assertEquals(single.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
	}
}
