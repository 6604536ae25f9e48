/*
 * Tests saving nickname and gender from the profile screen. It also holds two helpers that other
 * profile and photo tests call: tapSheet presses an action-sheet button by its text, and picture
 * writes a PNG that pick and gallery flows can read. In the test, the name is typed, the boy
 * button chosen and back pressed. Once the screen finishes, both the server record and the cached
 * account JSON must hold the new nickname and gender "1".
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.server.ZQServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的资料：改昵称和性别，返回时保存到服务器和本机
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Taps the action sheet's button with the given text. */
	public static void tapSheet(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case,
		// anywhere in the window's decor tree.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// When the text appears more than once, the last match in traversal order is clicked; with
		// no match, get(-1) throws IndexOutOfBoundsException.
		found.get(found.size() - 1).performClick();
	}

	/** Writes a picture of the given size to the cache folder, as a gallery file would be. */
	public static File picture(String name, int width, int height) throws Exception {
		// A repeated name overwrites the earlier file in the cache folder.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the file decodes to exactly width by height pixels; the quality
			// value of 100 has no effect for PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void nicknameAndGenderAreSavedOnBack() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000011", "secret11");
		MyProfileActivity profile = Screens.open(new Intent(app, MyProfileActivity.class));
		((EditText) profile.findViewById(R.id.userNameEdit)).setText("小李");
		profile.findViewById(R.id.boyBtn).performClick();
		profile.findViewById(R.id.titleBackBtn).performClick();

		ZQServer.Rec user = backend.server.users.get(uid);
		// The record was fetched before the wait, but the test reads its fields only after the
		// screen is finishing, when the save has been applied.
		assertTrue(Screens.idleUntil(() -> profile.isFinishing()));
		assertEquals("小李", user.s("nickname"));
		// The boy button is saved as gender "1" both on the server and in the local copy.
		assertEquals("1", user.s("gender"));
		JSONObject local = new JSONObject(UserAccount.getCurrent(app).getJsonInfo());
		assertEquals("小李", local.getString("nickname"));
		assertEquals("1", local.getString("gender"));
	}
}
