/*
 * Holds the newer big-picture rename test and helpers used by the delete and forward tests.
 * firstOfWall() logs in, seeds photos, opens a wall and returns the big-picture screen. bar()
 * finds a view in the screen's own bars rather than in pager pages, and caption() reads the title
 * shown there. The test checks ordering, moves to page 1, renames it through the sheet, and
 * expects p0 updated on screen and server and p1 unchanged.
 */
package cn.garrora.zq.ui.photowall;

import static cn.garrora.zq.ui.photo.PhotoWallActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;
import cn.garrora.zq.widget.HackyViewPager;

import com.lee.pullrefresh.lib.PullToRefreshGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 照片墙大图（X）：从自己的墙点开第一张，翻到第二张，改它的标题，服务器随之更新
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallListActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * 登录（X 核心也登录），owner 的墙上放好这些标题的照片，打开他的照片墙点开第一张：owner 为 null 时是自己的墙，
	 * 否则像名片页（UserInfoDataActivity.photoOnClick）那样打开别人的
	 */
	static PhotoWallListActivity firstOfWall(Screens.Backend backend, String phone, String owner, String... captions) throws Exception {
		// The password comes from the phone number: "13900250002".substring(9) is "02", giving
		// "secret02".
		String uid = Screens.logInWithSdk(backend.server, phone, "secret" + phone.substring(9));
		Screens.useOss(backend.server);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class);
		// For another user's wall the intent carries PHOTO_TYPE 1 and the owner's UID.
		if (owner != null) {
			open.putExtra("PHOTO_TYPE", 1).putExtra("UID", owner);
		}
		for (int i = 0; i < captions.length; i++) {
			// Photos go to the owner's wall, or to the logged-in user's when owner is null;
			// captions map in order to ids "p0", "p1" and so on.
			cn.garrora.zq.ui.photo.PhotoWallListActivityTest.photo(backend.server, owner != null ? owner : uid, "p" + i, captions[i]);
		}
		PhotoWallActivity wall = Screens.open(open);
		GridView grid = ((PullToRefreshGridView) wall.findViewById(R.id.photoGridView)).getRefreshableView();
		// One cell per caption must appear before the first is tapped.
		assertTrue(runUntil(() -> grid.getChildCount() == captions.length));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return Screens.next(wall);
	}

	/** 界面自己的底栏和编辑栏里的视图（翻页的每一页也带着同名的视图） */
	@SuppressWarnings("unchecked")
	static <T extends View> T bar(PhotoWallListActivity list, int id) {
		View pager = list.findViewById(R.id.wallViewPager);
		ViewGroup root = (ViewGroup) pager.getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			// The pager itself is skipped, so a view with the same id inside a page is never
			// returned; the first sibling that contains the id wins.
			View found = root.getChildAt(i) == pager ? null : root.getChildAt(i).findViewById(id);
			if (found != null) {
				return (T) found;
			}
		}
		// Thrown when no sibling of the pager holds the id.
		throw new AssertionError("no view " + id);
	}

	static String caption(PhotoWallListActivity list) {
		// Reads the title from the screen's bar, which follows the current page.
		return ((TextView) bar(list, R.id.photoNameTextView)).getText().toString();
	}

	@Test
	public void secondPhotoIsRenamed() throws Exception {
		PhotoWallListActivity list = firstOfWall(backend, "13900250002", null, "海边", "日出"); // 新的在前
		// The first cell is "日出", the second seeded.
		assertEquals("日出", caption(list));
		ViewGroup pager = (ViewGroup) list.findViewById(R.id.wallViewPager);
		((HackyViewPager) pager).setCurrentItem(1);
		assertEquals("海边", caption(list));
		for (int i = 0; i < pager.getChildCount(); i++) { // 页里没有第二条标题栏
			// Each page's own bottom layout must not be showing.
			assertFalse(pager.getChildAt(i).findViewById(R.id.bottomLayout).isShown());
		}

		// Edit opens the name field filled with the current caption.
		bar(list, R.id.editImageView).performClick();
		EditText name = bar(list, R.id.photoNameEditView);
		assertEquals("海边", name.getText().toString());
		name.setText("落日");
		// OK on the sheet commits the name.
		MyProfileActivityTest.tapSheet(list, R.string.str_ok);

		// The caption changes on screen at once, before the server is updated.
		assertEquals("落日", caption(list));
		assertEquals(View.VISIBLE, bar(list, R.id.bottomLayout).getVisibility());
		// p0 is "海边", the photo renamed here.
		assertTrue(Screens.idleUntil(() -> backend.server.photos.get("p0").s("title").equals("落日")));
		// The other photo keeps its title.
		assertEquals("日出", backend.server.photos.get("p1").s("title"));
	}
}
