/*
 * Feeds picture files to the scanner through its photo-picking flow. pick draws a QR code into a
 * white bitmap, saves it as a PNG and clicks the title button. It then answers the ACTION_PICK
 * request with the file's URI. The test checks each kind of result: card codes open
 * PersonalDetailsActivity, gift codes are redeemed via the server into MakeMoneyQRActivity, and
 * other URLs open QRResultActivity. A blank picture shows a toast. It finally repeats the card
 * case on the older vcard scanner, which opens UserInfoDataActivity.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.mine.MakeMoneyQRActivity;
import cn.garrora.zq.ui.vcard.QRResultActivity;
import cn.garrora.zq.ui.vcard.UserInfoDataActivity;
import cn.garrora.zxing.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 扫一扫从相册选图：名片二维码打开此人的资料，礼品码向服务器兑换，网址在结果页打开，其他文字弹框显示，没有二维码时提示；
 * 旧版的扫一扫也从相册选图，名片二维码打开此人的名片
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * The scanner under test is used by pick and is replaced by the older scanner partway through
	 * the test.
	 */
	private CaptureActivity scan;

	/** Picks a picture holding the QR code of the text (none when null) through the photo button. */
	private void pick(String qrText) throws Exception {
		// A white 300×300 canvas, left blank when qrText is null, stands for a picture with no
		// code in it.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (qrText != null) {
			// The bit matrix has the same 300×300 size as the bitmap, so each set bit maps
			// straight to one black pixel.
			BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (matrix.get(x, y)) {
						bitmap.setPixel(x, y, Color.BLACK);
					}
				}
			}
		}
		// The file is written to the app's cache directory, and PNG ignores the quality value of
		// 100 because it is lossless.
		File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The photo button must be visible before it is clicked.
		assertTrue(scan.findViewById(R.id.titleRightBtn).isShown());
		scan.findViewById(R.id.titleRightBtn).performClick();
		ShadowActivity shadow = shadowOf(scan);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The plain started-activity queue also holds the pick request, and draining it keeps
		// later getNextStartedActivity calls on the scanner's own results.
		shadow.getNextStartedActivity();
		// The picked file's URI goes in the result's data, as a gallery pick would return it.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void scannedCodesAreHandedOn() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000002", "secret2");
		backend.server.gifts.put("77C1", "电影票");
		// Open-card status is set on the scanned account before its card code is picked.
		backend.server.users.get(uid).set("isopencard", 1);
		scan = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class));
		ShadowActivity shadow = shadowOf(scan);

		// The uid is DES-encrypted in the code's query, and the intent must carry it back in plain
		// form as subuid.
		pick("http://server.example/hs_zqweb/html/sweep.html?uid=" + DesCipher.encrypt(uid));
		Intent card = shadow.getNextStartedActivity();
		assertEquals(PersonalDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(uid, card.getStringExtra("subuid"));

		pick("http://server.example/gift.html?zq=" + DesCipher.encrypt("77C1"));
		// Gift redemption goes through the server, so the test waits until an activity has been
		// started.
		Screens.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent gift = shadow.getNextStartedActivity();
		assertEquals(MakeMoneyQRActivity.class.getName(), gift.getComponent().getClassName());
		// A result of 1 and the gift's name come from the redemption of the code registered above.
		assertEquals(1, gift.getIntExtra("result", 0));
		assertEquals("电影票", gift.getStringExtra("gift"));

		pick("http://www.example.org/a");
		Intent url = shadow.getNextStartedActivity();
		assertEquals(QRResultActivity.class.getName(), url.getComponent().getClassName());
		assertEquals("http://www.example.org/a", url.getStringExtra("URL"));
		QRResultActivity page = Screens.open(url);
		// The menu key must not close the result page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(!page.isFinishing());

		pick(null);
		// A picture without a code only toasts, and no activity is checked here.
		assertEquals(scan.getString(R.string.photo_no_qr_data), ShadowToast.getTextOfLatestToast());

		// 旧版（名片）的扫一扫：名片二维码打开此人的名片
		scan = Screens.open(new Intent(RuntimeEnvironment.getApplication(), cn.garrora.zq.ui.vcard.ScanActivity.class));
		// The older scanner gets a share-card code carrying the encrypted uid, and the intent
		// returns the uid under UID.
		pick("http://www.garrora.cn/share_card.html?uid=" + DesCipher.encrypt(uid));
		Intent vcard = shadowOf(scan).getNextStartedActivity();
		assertEquals(UserInfoDataActivity.class.getName(), vcard.getComponent().getClassName());
		assertEquals(uid, vcard.getStringExtra("UID"));
	}
}
