/*
 * Renders real bitmaps in native graphics mode so that ZXing can decode the QR images. The test
 * checks the user's own code, reached from EditInfoActivity, and another user's code, shown in a
 * dialog on UserInfoDataActivity. uidIn turns each image back into its share link and then into a
 * uid, so a code that names the wrong user fails the test. Login goes through the started service,
 * and the user's own VcardBean is loaded before it is passed to the edit screen.
 */
package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.mine.EditInfoActivity;

import com.dalvitec.support.util.YiFileUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 名片二维码：改名片页的“我的二维码”显示我的名字、众圈号和带我 uid 的分享链接的二维码，保存成图片；别人名片页点二维码弹出他的
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCardActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void showsCodes() throws Exception {
		// The vname and zqcardid fields give the other user a name for the dialog to show.
		String other = Screens.signUp(backend.server, "13900200101", "secret101", "vname", "孙丽", "zqcardid", "sunli01");
		// The service is started before logIn, and the test waits for the SDK to report that it is
		// authenticated before loading the vcard.
		Screens.startedService();
		String me = Screens.logIn(backend.server, "13900200102", "secret102");
		// Name and card id are set on the server after login; loadVcardInfo below fetches them
		// into mine.
		backend.server.users.get(me).set("vname", "周强", "zqcardid", "zhouqiang");
		assertTrue(Screens.idleUntil(ZQXmppSDK.getInstance()::isAuthed));
		VcardBean mine = new VcardBean();
		ZQXmppSDK.getInstance().loadVcardInfo(me, true, mine, false, null);

		EditInfoActivity edit = Screens.open(new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
				.putExtra("VCARD", mine));
		edit.findViewById(R.id.vcardTxt).performClick();
		QRCardActivity card = Screens.next(edit);
		assertEquals("周强", text(card.findViewById(R.id.vNameTxt)));
		// The card id line is the zqiD label, a colon and the id.
		assertEquals(card.getString(R.string.zqiD) + ":zhouqiang", text(card.findViewById(R.id.cardIdTxt)));
		assertEquals(me, uidIn(card.findViewById(R.id.qrImageView)));
		// Saving writes a PNG named zq plus the card id into the zq folder under the store path,
		// here zqzhouqiang.png.
		card.findViewById(R.id.saveTextView).performClick();
		assertEquals(card.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(YiFileUtils.getStorePath() + "zq/zqzhouqiang.png").length() > 0);

		UserInfoDataActivity info = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UserInfoDataActivity.class)
				.putExtra("UID", other));
		// bottomLayout showing means the other card has loaded.
		assertTrue(Screens.idleUntil(() -> info.findViewById(R.id.bottomLayout).isShown()));
		info.findViewById(R.id.qrCodeImageView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("孙丽", text(dialog.findViewById(R.id.vNameTxt)));
		assertEquals(other, uidIn(dialog.findViewById(R.id.qrImageView)));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Reads the QR code that the image shows and returns the uid that its share link carries. */
	private static String uidIn(View view) throws Exception {
		// The ImageView must hold a BitmapDrawable; any other drawable fails the cast.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Reads every pixel as an ARGB int, with the row stride equal to the width.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Shifting right by 24 leaves the alpha; only pixels with zero alpha are repainted, and
		// the others keep their colour.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i]; // 透明处是白底
		}
		// HybridBinarizer turns luminance into black and white before QRCodeReader decodes the
		// link text.
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertTrue(link, link.contains("share_card.html?uid="));
		// The uid is everything after "?uid=", five characters past its index, and passes through
		// DesCipher.decrypt before it is compared.
		return DesCipher.decrypt(link.substring(link.indexOf("?uid=") + 5));
	}
}
