/*
 * Seeds two photos for one user and opens the big-picture view through tapFirst. It deletes the
 * page captioned "海" and confirms in the dialog. Record "2" and object "wall2.png" must leave the
 * server while record "1" stays. The pager must drop to one page showing "山", with result code 1
 * set and the screen left open.
 */
package cn.garrora.zq.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
 * 照片墙大图：确认后删掉自己的一张照片，服务器和 OSS 里都删去，其余照片还在
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallListActivityDeleteTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void confirmedPhotoIsDeleted() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000053", "secret53");
		Screens.useOss(backend.server);
		// photo() names the object "wall" + id + ".png", so id "2" becomes "wall2.png", checked
		// below.
		PhotoWallListActivityTest.photo(backend.server, uid, "1", "山");
		PhotoWallListActivityTest.photo(backend.server, uid, "2", "海");
		PhotoWallListActivity list = PhotoWallListActivityTest.tapFirst(2);

		// The page is found by caption, so the test does not depend on which photo the pager shows
		// first.
		PhotoWallListActivityTest.page(list, "海").findViewById(R.id.deleteImageView).performClick();
		// The right dialog button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();

		// Both the record and its OSS object must be gone.
		assertTrue(Screens.idleUntil(() -> !backend.server.photos.containsKey("2")
				&& !backend.server.objects.containsKey("wall2.png")));
		assertTrue(backend.server.photos.containsKey("1"));
		assertTrue(Screens.idleUntil(() -> ((ViewPager) list.findViewById(R.id.wallViewPager)).getAdapter().getCount() == 1));
		PhotoWallListActivityTest.page(list, "山");
		// The result is set while the screen stays open.
		assertEquals(1, shadowOf(list).getResultCode());
		assertFalse(list.isFinishing());
	}
}
