/*
 * Covers changing the avatar on the profile screen. The avatar row opens an action sheet, and its
 * gallery item starts a pick intent. The returned file is passed to a crop intent, and the crop's
 * bitmap extra becomes the new avatar. Pressing back uploads the avatar and saves its key on the
 * server. The test waits until the server's photo field names an object the backend holds, then
 * checks that the cached account JSON carries the same key.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.server.ZQServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * 我的资料：从相册选图裁剪后换头像，返回时上传到 OSS 并保存到服务器
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileActivityAvatarTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * The application comes from RuntimeEnvironment, which Robolectric sets up before each test
	 * instance.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pickedPictureBecomesTheAvatar() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000012", "secret12");
		Screens.useOss(backend.server);
		MyProfileActivity profile = Screens.open(new Intent(app, MyProfileActivity.class));
		ShadowActivity shadow = shadowOf(profile);

		profile.findViewById(R.id.avatarLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyProfileActivityTest.tapSheet(profile, R.string.select_photo);
		// The shadow records activities started for a result, so the pick intent can be read and
		// answered without a real gallery.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = MyProfileActivityTest.picture("face.png", 80, 80);
		// Answering with a file URI makes the profile screen ask for a crop of that same file,
		// which the next asserts confirm.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picture), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result is returned as a bitmap under the "data" extra, which is the form that
		// leads to the upload checked below.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		profile.findViewById(R.id.titleBackBtn).performClick();

		ZQServer.Rec user = backend.server.users.get(uid);
		// The photo field changes only after the upload and save are done, so the wait loops until
		// it names a stored object.
		assertTrue(Screens.idleUntil(() -> backend.server.objects.containsKey(user.s("photo"))));
		assertEquals(user.s("photo"), new JSONObject(UserAccount.getCurrent(app).getJsonInfo()).getString("photo"));
	}
}
