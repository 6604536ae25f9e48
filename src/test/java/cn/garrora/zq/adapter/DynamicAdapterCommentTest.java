/*
 * Taps the comment button on the seeded post's row and opens the comment screen from the intent
 * MainActivity started for a result. It sends a comment and goes back, hands that result to
 * MainActivity by hand, and waits for the comment to appear in the post's row.
 */
package cn.garrora.zq.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.near.DynamicCommentActivity;
import cn.garrora.zq.ui.near.DynamicCommentActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 从列表评论：点动态上的评论按钮打开这条动态的评论页，评论后返回，评论显示在列表里这条动态下面
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DynamicAdapterCommentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void commentShowsUnderThePost() throws Exception {
		MainActivity main = DynamicAdapterPraiseTest.nearList(backend.server, "13800000033", "周末一起爬山");
		DynamicAdapterPraiseTest.row(main, "周末一起爬山").findViewById(R.id.commentButton).performClick();
		// Robolectric only records startActivityForResult, so the intent is taken from that record
		// and the screen is opened from it.
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// Only one post was seeded, so the first key is its id.
		String did = backend.server.dynamics.keySet().iterator().next();
		assertEquals(did, opened.intent.getStringExtra("did"));
		DynamicCommentActivity comment = Screens.open(opened.intent);
		((EditText) comment.findViewById(R.id.commentEditText)).setText("算我一个");
		comment.findViewById(R.id.sendTextView).performClick();
		assertTrue(Screens.idleUntil(() -> !backend.server.comments.isEmpty()));
		assertTrue(Screens.idleUntil(() -> DynamicCommentActivityTest.shows(comment, "算我一个")));
		comment.findViewById(R.id.titleBackBtn).performClick();
		assertTrue(comment.isFinishing());
		// Results are not routed between activities built separately, so the finished screen's
		// result code and data are delivered to main here.
		shadowOf(main).receiveResult(opened.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());

		assertTrue(Screens.idleUntil(() -> DynamicAdapterPraiseTest.row(main, "算我一个")
				== DynamicAdapterPraiseTest.row(main, "周末一起爬山")));
	}
}
