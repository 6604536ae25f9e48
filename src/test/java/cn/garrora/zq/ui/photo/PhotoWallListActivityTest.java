/*
 * Holds the older big-picture rename test and three helpers that the delete tests share. photo()
 * writes a record and its OSS object straight into the fake server. tapFirst() opens the user's
 * own wall and returns the screen started by tapping its first cell. page() finds the pager child
 * that shows a caption. The test renames photo "7" on its page and expects both the server title
 * and the shown caption to change.
 */
package cn.garrora.zq.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 照片墙大图：给自己的一张照片改标题，服务器随之更新
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallListActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Puts a photo with the caption on the user's wall, stored in OSS, as an earlier upload would. */
	public static void photo(ZQServer server, String uid, String id, String caption) throws Exception {
		// The key comes from the id: id "7" gives "wall7.png", used both as the OSS object name
		// and as uniquekey.
		String key = "wall" + id + ".png";
		// Stores a real 50 by 50 PNG's bytes under the key.
		server.objects.put(key, Files.readAllBytes(MyProfileActivityTest.picture(key, 50, 50).toPath()));
		// Rec takes alternating name and value arguments; ctime is left empty.
		server.photos.put(id, new ZQServer.Rec("id", id, "uid", uid, "title", caption, "uniquekey", key, "ctime", ""));
	}

	/** Opens the user's own wall and taps the first photo on it. */
	static PhotoWallListActivity tapFirst(int count) throws Exception {
		PhotoWallActivity wall = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)
				.putExtra("from", "me"));
		GridView grid = ((PullToRefreshGridView) wall.findViewById(R.id.pw_photoGridView)).getRefreshableView();
		// count must equal the number of seeded photos, or the poll never succeeds.
		assertTrue(PhotoWallActivityTest.runUntil(() -> grid.getChildCount() == count));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return Screens.next(wall);
	}

	/** The pager's page that shows the caption. */
	static View page(PhotoWallListActivity list, String caption) {
		ViewGroup pager = (ViewGroup) list.findViewById(R.id.wallViewPager);
		// Only pages the pager currently holds as children are searched; if none shows the
		// caption, an AssertionError is thrown.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.photoNameTextView)).getText().toString().equals(caption)) {
				return page;
			}
		}
		throw new AssertionError("no page shows " + caption);
	}

	@Test
	public void captionIsRenamed() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000052", "secret52");
		Screens.useOss(backend.server);
		photo(backend.server, uid, "7", "旧标题");
		// One seeded photo, so one cell is awaited.
		PhotoWallListActivity list = tapFirst(1);

		View page = page(list, "旧标题");
		// Edit reveals the name field on the same page.
		page.findViewById(R.id.editImageView).performClick();
		((EditText) page.findViewById(R.id.photoNameEditView)).setText("新标题");
		// OK commits the new name.
		page.findViewById(R.id.okTextView).performClick();

		// The server update arrives later, so it is polled for.
		assertTrue(Screens.idleUntil(() -> backend.server.photos.get("7").s("title").equals("新标题")));
		assertTrue(Screens.idleUntil(() -> ((TextView) page.findViewById(R.id.photoNameTextView)).getText().toString().equals("新标题")));
		// Result code 1 marks the change for whoever started the screen.
		assertEquals(1, shadowOf(list).getResultCode());
	}
}
