/*
 * Handles the results of the QR scanner screen it extends. When a decoded photo holds "?uid=", the
 * text after it is unwrapped into a user id and the user info screen opens. URLs, gift links and
 * plain text each open the QR result screen, with the value under its own extra key.
 */
package cn.garrora.zq.ui.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.util.DesCipher;
import cn.garrora.zxing.CaptureActivity;

import java.io.IOException;

public class ScanActivity extends CaptureActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onTitleBarLeftImgBtnClick(View v) {
		finish();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void onPhotoDecoded(String qrCode) {
		// An empty or null decode result only shows a toast; non-empty text without "?uid=" does
		// nothing.
		if (TextUtils.isEmpty(qrCode)) {
			showToast(getString(R.string.photo_no_qr_data));
		} else {

			if (qrCode.contains("?uid=")) {
				Intent intent = new Intent();
				// the uid parameter is URL-encoded and encrypted
				qrCode = qrCode.substring(qrCode.lastIndexOf("?uid=") + 5);
				// Only these five escapes are reversed; any other percent escape stays as it is.
				qrCode = qrCode.replace("%2B", "+");
				qrCode = qrCode.replace("%3F", "?");
				qrCode = qrCode.replace("%23", "#");
				qrCode = qrCode.replace("%26", "&");
				qrCode = qrCode.replace("%3D", "=");
				ZQXmppLog.getInstance().d("asdsad==>" + qrCode);
				try {
					ZQXmppLog.getInstance().d(
							"key-->" + DesCipher.decrypt(qrCode));
					// Every "zq:" in the decrypted text is removed before it becomes the UID
					// extra. If decryption throws, the stack trace is printed and
					// UserInfoDataActivity still opens, without a UID extra.
					intent.putExtra("UID",DesCipher.decrypt(qrCode).replace("zq:", ""));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.setClass(this, UserInfoDataActivity.class);
				startActivity(intent);
			}
		}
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

	/**
	 * A gift link is a URL like any other here.
	 */
	@Override
	public void onGiftCodeScanned(String url) {
		onUrlScanned(url);
	}

	@Override
	public void onUrlScanned(String url) {
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.setClass(this, QRResultActivity.class);
		startActivity(intent);
	}

	@Override
	public void showScanMessage(String txt) {
		Intent intent = new Intent();
		intent.putExtra("TXT", txt);
		intent.setClass(this, QRResultActivity.class);
		startActivity(intent);

	}

}
