/*
 * Tests submitting a real-name request and then seeing it approved. The launcher screen is opened
 * first, and the test waits for the picture store's settings to arrive. After login, pickPhoto
 * fills each of the three picture slots through the album pick and crop results, and the name and
 * number are typed. The request is committed and the confirm dialog's left button pressed. The
 * server must then hold one pending request with the decrypted number and all three pictures
 * stored. After approval a reopened screen must show the approved button, a masked number that
 * cannot be edited, and the name.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.server.ZQServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 实名认证：选好身份证正面、反面和手持照，填姓名和身份证号提交审核；后台审核通过后再打开，显示“已审核通过”，号码中间隐去，不能再改
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * The application is read once per test instance, and pickPhoto uses it for its cache
	 * directory.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Taps the picture slot, picks a photo from the album and hands back the crop as the system crop screen does. */
	private void pickPhoto(RealNameActivity screen, int slot) throws Exception {
		screen.findViewById(slot).performClick();
		// The condition is always true, and the call is used so the popup opened by the click can
		// appear before its buttons are searched.
		Screens.idleUntil(() -> true);
		ArrayList<View> buttons = new ArrayList<View>();
		// The album choice is found by its select_photo text, and the first view that matches is
		// clicked.
		screen.getWindow().getDecorView().findViewsWithText(buttons, screen.getString(R.string.select_photo),
				View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		ShadowActivity shadow = shadowOf(screen);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file holds three bytes, so the pick result carries a file URI that really exists.
		File photo = File.createTempFile("card", ".jpg", app.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// After the pick result the screen must start a crop request on the same file path.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), crop.getData().getPath());
		// The crop result hands back a 300 by 300 bitmap under "data", the extra the screen takes
		// the cropped picture from.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void submitThenApproved() throws Exception {
		// The splash fetches the picture store's settings (alconfig) that the uploads need.
		Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Uploads need the data center setting, so the test waits until it is not empty before
		// continuing.
		assertTrue(Screens.idleUntil(() -> !AppConfig.getInstance(app).getDataCenter().isEmpty()));
		String uid = Screens.logIn(backend.server, "13900000101", "secret101");
		Intent intent = new Intent(app, RealNameActivity.class);
		RealNameActivity realName = Screens.open(intent);
		pickPhoto(realName, R.id.idCardFaceImg);
		pickPhoto(realName, R.id.idCarBackImg);
		pickPhoto(realName, R.id.holdingIdCardImg);
		((EditText) realName.findViewById(R.id.trueNameEdit)).setText("张三");
		((EditText) realName.findViewById(R.id.idcardNumEdit)).setText("11010119900101123X");
		// onCommitData is called directly with the audit button as its view.
		realName.onCommitData(realName.findViewById(R.id.auditBtn));
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(realName.getString(R.string.is_commit),
				((TextView) ask.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg)).getText().toString());
		// In this dialog the left button is the one that goes ahead with the submit.
		ask.findViewById(com.dalvitec.support.R.id.msg_dialog_btn_left).performClick();
		assertTrue(Screens.idleUntil(realName::isFinishing));

		assertEquals(realName.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.server.realNames.size());
		ZQServer.Rec request = backend.server.realNames.get(0);
		assertEquals(uid, request.s("uid"));
		assertEquals("张三", request.s("uname"));
		// The card number reaches the server encrypted, and only decrypting it gives back the
		// typed value.
		assertEquals("11010119900101123X", DesCipher.decrypt(request.s("cardnumber")));
		assertEquals(0, request.i("state"));
		for (String pic : new String[] { "pica", "picb", "picc" }) {
			// Each picture field must name an object the server holds, and the field name is used
			// as the failure message.
			assertTrue(pic, backend.server.objects.containsKey(request.s(pic)));
		}

		// Approving on the server only affects the screen when it is opened again.
		backend.server.approveRealName(uid, true);
		RealNameActivity again = Screens.open(intent);
		assertTrue(Screens.idleUntil(() -> again.findViewById(R.id.hadAuditBtn).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, again.findViewById(R.id.auditBtn).getVisibility());
		EditText number = (EditText) again.findViewById(R.id.idcardNumEdit);
		// The mask keeps the first 6 and last 4 characters and replaces the 8 in between with
		// asterisks: "11010119900101123X" becomes "110101********123X".
		assertEquals("110101********123X", number.getText().toString());
		assertFalse(number.isEnabled());
		assertEquals("张三", ((EditText) again.findViewById(R.id.trueNameEdit)).getText().toString());
	}
}
