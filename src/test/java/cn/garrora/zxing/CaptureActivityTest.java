package cn.garrora.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;

import cn.garrora.zq.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * 扫码页点“相册”选图：zxing 写出的二维码被解出，按内容交给子类的回调；没有二维码时交给 onPhotoDecoded(null)。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

	public static class RecordingCaptureActivity extends CaptureActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onPhotoDecoded(String data) {
			calls.add("photo " + data);
		}

		@Override
		public void onGiftCodeScanned(String data) {
			calls.add("gift " + data);
		}

		@Override
		public void onUrlScanned(String data) {
			calls.add("url " + data);
		}

		@Override
		public void showScanMessage(String data) {
			calls.add("text " + data);
		}

		@Override
		protected void initViews() {
			setTitleBarRightBtnText(getString(R.string.photo));
		}

		@Override
		protected void initDatas() {
		}

		@Override
		protected void installListeners() {
		}

		@Override
		protected void uninstallListeners() {
		}

		@Override
		public void processHandlerMessage(Message msg) {
		}
	}

	private static Uri writePicture(String name, String qrText) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (qrText != null) {
			BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (matrix.get(x, y)) {
						bitmap.setPixel(x, y, Color.BLACK);
					}
				}
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	@Test
	public void pickedPicturesAreDecodedAndHandedOn() throws Exception {
		RecordingCaptureActivity activity = Robolectric.buildActivity(RecordingCaptureActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		String[] texts = { "http://server.example/hs_zqweb/html/sweep.html?uid=3A9F", "http://server.example/gift.html?zq=77C1",
				"http://www.example.org/a", "ZQ-2015", null };
		for (int i = 0; i < texts.length; i++) {
			activity.findViewById(R.id.titleRightBtn).performClick();
			Intent pick = shadow.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(writePicture("qr" + i + ".png", texts[i])));
		}
		assertEquals("[photo " + texts[0] + ", gift " + texts[1] + ", url " + texts[2] + ", text ZQ-2015, photo null]",
				activity.calls.toString());
	}
}
