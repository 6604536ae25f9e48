/*
 * Robolectric test of the photo wall. It gives a post two pictures of different sizes, opens the
 * post and taps its first picture, and checks the wall starts at that picture. It swipes to the
 * next page and waits for each bitmap, identifying it by its size, then taps to close.
 */
package cn.garrora.zq.ui.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.news.SingleDisplayDynamicAtivity;
import cn.garrora.zq.ui.news.SingleDisplayDynamicAtivityTest;
import cn.garrora.zq.ui.publish.SendDynamicActivityTest;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 看动态的大图：点动态的图片打开大图页，从点的那张看起，翻到下一张也从 OSS 取来，点一下关闭
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DynamicPhotoWallActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Encodes a blank bitmap of the given size as a PNG. Each picture gets its own size, so a
	 * loaded bitmap's width or height shows which one a page holds.
	 */
	private static byte[] picture(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The picture that the page of the wall shows, once loaded. */
	private static Bitmap shown(ViewPager pager, int page) {
		// instantiateItem returns the page's view group, whose first child is the ImageView. Until
		// a BitmapDrawable is set, null is returned and callers keep waiting.
		Drawable d = ((ImageView) ((ViewGroup) pager.getAdapter().instantiateItem(pager, page)).getChildAt(0)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void picturesAreViewedOneByOne() throws Exception {
		String did = DynamicCommentActivityTest.seedPost(backend.server, "200001", "阿明", "周末一起爬山");
		// Two pictures replace the seeded one, so there is a next page to swipe to.
		backend.server.dynamics.get(did).set("piclist", "a.png,b.png");
		// Stores the picture bytes under the names used in piclist: a.png is 60×40 and b.png is
		// 30×50.
		backend.server.objects.put("a.png", picture(60, 40));
		backend.server.objects.put("b.png", picture(30, 50));
		Screens.logIn(backend.server, "13800000091", "secret91");
		SendDynamicActivityTest.ossAndLocation(backend.server);
		SingleDisplayDynamicAtivity single = Screens.open(SingleDisplayDynamicAtivityTest.open(backend.server, did));
		ViewPager pictures = (ViewPager) single.findViewById(R.id.singleDisplayDynamic_ui_viewPager);
		// its first page repeats the last picture, so the first picture is page 1
		assertEquals(1, pictures.getCurrentItem());
		((View) pictures.getAdapter().instantiateItem(pictures, 1)).performClick();
		Intent open = shadowOf(single).getNextStartedActivity();
		// The wall receives the index within the picture list, which is 0 for the first picture,
		// not the pager's page 1.
		assertEquals(0, open.getIntExtra("position", -1));
		DynamicPhotoWallActivity wall = Screens.open(open);
		ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		assertTrue(Screens.idleUntil(() -> shown(pager, 0) != null));
		// A width of 60 identifies a.png.
		assertEquals(60, shown(pager, 0).getWidth());
		// swipe to the next picture; the frames that draw the pager run its scroll to the end
		pager.setCurrentItem(1);
		// Twenty rounds of 50 ms move the main looper forward one second; calling computeScroll
		// after each round lets the pager's scroll advance.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pager.computeScroll();
		}
		assertTrue(Screens.idleUntil(() -> shown(pager, 1) != null));
		// A height of 50 identifies b.png, the 30×50 picture.
		assertEquals(50, shown(pager, 1).getHeight());
		((ViewGroup) pager.getAdapter().instantiateItem(pager, 1)).getChildAt(0).performClick();
		// Tapping the picture closes the wall at once.
		assertTrue(wall.isFinishing());
	}
}
