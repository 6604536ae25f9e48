/*
 * Checks that praising a single post first asks for confirmation. Once confirmed, a praise is
 * stored on the server for the current user and post, and the page shows a count of one followed
 * by the praise-count string.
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
import org.robolectric.shadows.ShadowDialog;

/**
 * 给这条动态点赞：首次点赞先确认，服务器记下这个赞，页面显示“1个赞”
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SingleDisplayDynamicAtivityPraiseTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void praiseIsConfirmedAndCounted() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山");
		String me = Screens.logIn(backend.server, "13800000082", "secret82");
		SingleDisplayDynamicAtivity single = Screens.open(SingleDisplayDynamicAtivityTest.open(backend.server, did));
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "阿明")));
		// The first praise opens a dialog instead of sending right away.
		single.findViewById(R.id.singleDisplayDynamic_praise).performClick();
		// Confirms that dialog with its right button; the test fails here if no dialog was shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_right).performClick();

		// praises is a list, and its first entry must belong to me and to this post.
		assertTrue(Screens.idleUntil(() -> !backend.server.praises.isEmpty()));
		assertEquals(me, backend.server.praises.get(0).s("uid"));
		assertEquals(did, backend.server.praises.get(0).s("did"));
		// The count is shown as the number followed by the how_many_praise string, so a single
		// praise reads as 1 plus that text.
		assertTrue(Screens.idleUntil(() -> SingleDisplayDynamicAtivityTest.shows(single, "1" + single.getString(R.string.how_many_praise))));
	}
}
