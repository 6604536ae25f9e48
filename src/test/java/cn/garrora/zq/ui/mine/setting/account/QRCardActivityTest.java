/*
 * Robolectric test of the QR card screen, run in native graphics mode so the bitmap has real
 * pixels. It decodes the shown code with ZXing and compares it with the card URL carrying the
 * encrypted uid. It then taps save and waits for a non-empty image file and a toast naming its
 * path.
 */
package cn.garrora.zq.ui.mine.setting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.ui.mine.MyProfileActivity;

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
import org.robolectric.shadows.ShadowToast;

/**
 * 我的二维码名片：二维码扫出来是带加密 uid 的名片地址，“保存”把名片存成图片
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCardActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void cardCodeLeadsToMeAndIsSaved() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000071", "secret71");
		MyProfileActivity profile = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
		profile.findViewById(R.id.qrLayout).performClick();
		QRCardActivity card = Screens.next(profile);

		// Takes the bitmap that the card's image view shows.
		Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrImageView)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// Copies the pixels into an ARGB array for ZXing's luminance source; the hybrid binarizer
		// turns them black and white before the QR reader decodes the text.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		// The expected uid is encrypted with the same DesCipher helper, so the whole URL can be
		// compared exactly.
		assertEquals("http://server.example/hs_zqweb/html/sweep.html?uid=" + DesCipher.encrypt(uid), text);

		card.findViewById(R.id.titleRightBtn).performClick();
		// The saved file goes in the save directory, named "zq" followed by the uid and ".png".
		File saved = new File(StoragePaths.savePath, "zq" + uid + ".png");
		// Saving finishes after the click returns, so the test waits until the file has content.
		assertTrue(Screens.idleUntil(() -> saved.length() > 0));
		// String.valueOf turns a missing toast into "null", so the check fails instead of
		// throwing.
		assertTrue(Screens.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(saved.getPath())));
	}
}
