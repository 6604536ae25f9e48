/*
 * Seeds "山" as p0 and "海" as p1 on the user's own wall and opens the big picture. It moves to page
 * 1 and deletes that photo after confirming. p0 must leave the server while p1 stays, and the
 * pager must shrink to one page showing "海" without the screen closing.
 */
package cn.garrora.zq.ui.photowall;

import static cn.garrora.zq.ui.photowall.PhotoWallListActivityTest.caption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * 照片墙大图（X）：翻到第二张，确认删除，服务器的墙上没有了它，大图只剩另一张
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallListActivityDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void confirmedPhotoIsDeleted() throws Exception {
		// A null owner means the user's own wall; caption index i becomes id "p" + i.
		PhotoWallListActivity list = PhotoWallListActivityTest.firstOfWall(backend, "13900250003", null, "山", "海");
		ViewPager pager = (ViewPager) list.findViewById(R.id.wallViewPager);
		pager.setCurrentItem(1);
		// Page 1 shows "山", seeded as p0, so p0 is the one deleted.
		assertEquals("山", caption(list));

		// bar() returns the screen's own delete button, not a page's copy.
		PhotoWallListActivityTest.bar(list, R.id.deleteImageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();

		assertTrue(Screens.idleUntil(() -> !backend.server.photos.containsKey("p0")));
		assertTrue(backend.server.photos.containsKey("p1"));
		assertTrue(Screens.idleUntil(() -> pager.getAdapter().getCount() == 1));
		// The remaining photo's caption is shown in the screen's bar.
		assertEquals("海", caption(list));
		assertFalse(list.isFinishing());
	}
}
