/*
 * Drives the guide screen through its pager and checks it has three pages. It moves to each page
 * in turn and finds the page whose first content text matches that step's string. Only the third
 * page may show the start button, and tapping it must open login and finish the guide. pageWith
 * searches the pager's attached children by their text rather than by child index.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 首次使用的引导（X）：翻过三页，各页显示自己的说明，最后一页的按钮进入登录
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	/** 引导页里显示着这段说明的那一页 */
	private static View pageWith(ViewPager pager, int text) {
		// The TextView holds resolved text, so the resource id is turned into its string before
		// comparing.
		String shown = RuntimeEnvironment.getApplication().getString(text);
		// Only pages the pager has already attached as children are searched, so the page asked
		// for must be laid out at this point.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.guideContent1Txt)).getText().toString().equals(shown)) {
				return page;
			}
		}
		// Failing here rather than returning null makes a missing page report which text was
		// sought.
		throw new AssertionError("no page shows " + shown);
	}

	@Test
	public void threePagesThenLogin() throws Exception {
		GuideActivity guide = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		int[] titles = { R.string.guide1_content1, R.string.guide2_content1, R.string.guide3_content1 };
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			// Idling the main looper lets the pager finish switching to and laying out the page
			// before it is looked up.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			View page = pageWith(pager, titles[i]);
			// For i = 2 the button must be VISIBLE, and for i = 0 and 1 it must be GONE.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, page.findViewById(R.id.startButton).getVisibility());
		}

		pageWith(pager, R.string.guide3_content1).findViewById(R.id.startButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
