/*
 * Base screen for QR scanning: the right title button opens an image picker, the picked image is
 * decoded with zxing's QRCodeReader, and handleDecode routes the text to one of four abstract
 * callbacks that subclasses implement. A missing path, an unloadable image and an image without a
 * readable code all end as null, which reaches onPhotoDecoded.
 */
package cn.garrora.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import java.util.EnumMap;
import java.util.Map;

import cn.garrora.util.BitmapLoader;
import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描页的基类。相机取景区只是预览位置；标题栏有返回和右侧的相册按钮，从相册选图，用 zxing 解码。
 * 解码结果按内容交给子类：名片（?uid=）和“图片中没有二维码”（null）交给 onPhotoDecoded，
 * 礼物码（?zq=）交给 onGiftCodeScanned，其他网址交给 onUrlScanned，其余文字交给 showScanMessage。
 */
public abstract class CaptureActivity extends CustomTitleActivity {

	private static final int REQUEST_PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);
		setTitleBarLeftBtnText(getString(R.string.back));
		setTitleBarRightBtnText(getString(R.string.photo));
	}

	public abstract void onPhotoDecoded(String data);

	public abstract void onGiftCodeScanned(String data);

	public abstract void onUrlScanned(String data);

	public abstract void showScanMessage(String data);

	@Override
	public void onTitleBarRightBtnClick(View view) {
		PhotoUtils.pickImage(this, REQUEST_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with a result intent is decoded; cancelling the picker does
		// nothing.
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			handleDecode(decodePhoto(PhotoUtils.getFilePath(this, data.getData())));
		}
	}

	protected void handleDecode(String text) {
		if (text == null || text.contains("?uid=")) {
			onPhotoDecoded(text);
		} else if (text.contains("?zq=")) {
			onGiftCodeScanned(text);
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			onUrlScanned(text);
		} else {
			showScanMessage(text);
		}
	}

	/** 解码图片中的二维码，没有时返回 null */
	private String decodePhoto(String path) {
		Bitmap bitmap = path == null ? null : BitmapLoader.loadBitmap(this, path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel with a row stride of width, the layout RGBLuminanceSource
		// expects; a 1000 by 800 image needs 800000 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for a more thorough search, and CHARACTER_SET has the decoder
		// read text bytes as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
