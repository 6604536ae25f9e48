/*
 * Edits my own card: nickname, name, an extra phone, the introduction and a new head image picked
 * from the gallery and cropped. Each sub-screen's result is handed back by hand. After "done", the
 * server user must hold every change, and the uploaded photo must be readable from OSS. The vcard
 * bean is loaded through the SDK first because the screen expects it as its VCARD extra.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.garrora.util.OssStorage;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.server.ZQServer.Rec;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 改我的名片：昵称、名字、电话、简介，换头像（相册选图、裁剪）；完成后服务器上的资料都改了，头像和 logo 传到了图片存储
 */
@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void savesCard() throws Exception {
		// OSS is configured before the screen opens so that the head image and logo uploads have
		// somewhere to go.
		Screens.useOss(backend.server);
		String me = Screens.logInWithSdk(backend.server, "13900200091", "secret91");
		VcardBean mine = new VcardBean(); // 打开它的（不在树里的）“我的”页带上我的名片
		// Fills the bean with my current card, including my existing phone number, which the saved
		// phone field must keep.
		ZQXmppSDK.getInstance().loadVcardInfo(me, true, mine, false, null);

		EditInfoActivity edit = Screens.open(new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
				.putExtra("VCARD", mine));
		type(edit, R.id.nickNameButton, "小钱");
		type(edit, R.id.nameButton, "钱多多");
		edit.onAddPhoneClick(null); // “添加电话”
		((EditText) edit.findViewById(R.id.phoneEditView)).setText("02188886666");
		edit.onAddPhoneClick(null); // “添加电话”

		edit.findViewById(R.id.introductionButton).performClick();
		Intent ask = shadowOf(edit).getNextStartedActivity();
		IntroductionActivity introduction = Screens.open(ask);
		((EditText) introduction.findViewById(R.id.introductionEdit)).setText("专修家电");
		// The back button of the introduction screen is what sets its result and closes it.
		introduction.findViewById(R.id.titleBackBtn).performClick();
		assertTrue(Screens.idleUntil(introduction::isFinishing));
		// The result is delivered manually, since Robolectric does not pass results between
		// activities.
		shadowOf(edit).receiveResult(ask, Activity.RESULT_OK, shadowOf(introduction).getResultIntent());

		// 头像：从相册选一张，裁剪后换上
		((View) edit.findViewById(R.id.headImageView).getParent()).performClick();
		// The main looper is idled so that the photo chooser is shown before its buttons are
		// searched by text.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> buttons = new ArrayList<View>();
		edit.getWindow().getDecorView().findViewsWithText(buttons, edit.getString(R.string.select_photo), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivity();
		// An empty temp file is enough as the gallery pick, since the crop result below carries
		// the image itself.
		File picked = File.createTempFile("head", ".jpg");
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		// The cropped 50x50 bitmap in the "data" extra becomes the new head image to upload.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		edit.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(edit::isFinishing));
		Rec user = backend.server.users.get(me);
		// Saving finishes asynchronously after the screen closes, so the name field is polled
		// until it changes.
		assertTrue(Screens.idleUntil(() -> user.s("vname").equals("钱多多")));
		assertEquals("小钱", user.s("nickname"));
		assertEquals("13900200091,02188886666", user.s("phone")); // 原有的号码加上新添的
		assertEquals("专修家电", user.s("introduction"));
		assertFalse(user.s("photo").isEmpty());
		assertFalse(user.s("logo").isEmpty());
		// Reading the photo's OSS URL confirms that the object was really stored.
		Screens.read(OssStorage.getInstance(edit).getUrl(user.s("photo")));
	}

	/**
	 * Each field row nests its own rightEdtView, so the row is found first and the edit box inside
	 * it.
	 */
	private static void type(Activity screen, int button, String text) {
		((EditText) screen.findViewById(button).findViewById(R.id.rightEdtView)).setText(text);
	}
}
