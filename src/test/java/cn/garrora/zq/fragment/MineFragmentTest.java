/*
 * Logs in, opens MainActivity on the Mine tab and checks that the card id shows and the login
 * prompt is hidden. It then walks through changing the background: a tap on the image, the sheet's
 * select-photo option, a pick intent answered with a file, and a crop intent answered with a
 * bitmap. Finally it waits until the upload lands in the fake object store, the server's backimg
 * points to it and the cached account JSON matches. Native graphics mode gives Bitmap real pixels.
 */
package cn.garrora.zq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * “我的”页：登录后显示自己的众圈号和昵称；点背景图从相册选图裁剪后换成新背景，上传到 OSS 并保存到服务器
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void showsMeAndChangesTheBackground() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000091", "secret91");
		// Uploads then go to backend.server.objects, which is checked below.
		Screens.useOss(backend.server);
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.mineTab).performClick();
		// Idling the main looper lets the tab's fragment attach and fill its views before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView cardId = (TextView) main.findViewById(R.id.cardIdTxt);
		assertEquals(View.VISIBLE, cardId.getVisibility());
		// The expected text is the zq_id string, then "zq", then the uid: uid 100 gives the prefix
		// followed by "zq100".
		assertEquals(main.getString(R.string.zq_id) + "zq" + uid, cardId.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.loginTxt).getVisibility());

		main.findViewById(R.id.mBackgroundImageView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyProfileActivityTest.tapSheet(main, R.string.select_photo);
		ShadowActivity shadow = shadowOf(main);
		// Taking the started intent removes it from the record, so the next read returns the crop
		// intent.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = MyProfileActivityTest.picture("sky.png", 640, 320);
		// The picked file's uri goes to onActivityResult, which starts a crop on that same uri.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picture), crop.getData());
		// The crop result carries its bitmap in the "data" extra.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)));

		ZQServer.Rec user = backend.server.users.get(uid);
		// The user's backimg value is used as the object key, so the wait ends once an object is
		// stored under the key the server saved.
		assertTrue(Screens.idleUntil(() -> backend.server.objects.containsKey(user.s("backimg"))));
		assertTrue(Screens.idleUntil(() -> main.getString(R.string.publish_photo_upload_success)
				.equals(ShadowToast.getTextOfLatestToast())));
		// The locally cached account JSON must carry the same backimg as the server record.
		assertEquals(user.s("backimg"), new JSONObject(UserAccount.getCurrent(main).getJsonInfo()).getString("backimg"));
	}
}
