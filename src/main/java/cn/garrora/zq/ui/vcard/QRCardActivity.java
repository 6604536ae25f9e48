/*
 * Shows a contact card as a QR code and lets the user save a picture of the card. initViews reads
 * a VcardBean from the launching intent and fills the name, card id, company and avatar views. It
 * then encodes a share URL, built from the card's uid run through DesCipher, as a QR image whose
 * centre square is drawn from a 40-pixel logo bitmap. Tapping the save text renders the whole card
 * layout to a PNG on external storage and asks the media scanner to index it. The title-bar right
 * button opens a popup menu under itself.
 */
package cn.garrora.zq.ui.vcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.util.DesCipher;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.zq.widget.TitleBarPopupMenu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码
 * 
 */
public class QRCardActivity extends CustomTitleActivity implements View.OnClickListener {
	/**
	 * Half the side of the centre square in createQrBitmap. The strict comparisons there cover 39
	 * pixels per side, with logo offsets 1 to 39, so they stay inside the 40-pixel logo built in
	 * initViews.
	 */
	private static final int LOGO_HALF_SIZE = 20;
	private ImageView qrImageView;
	private TextView nameTextView;
	private ImageView headImageView;
	private TextView companyTextView;
	private TextView cardIdTextView;
	private TitleBarPopupMenu popupMenu;
	private VcardBean vcard;
	private Bitmap logoBitmap;
	private TextView saveTextView;
	private View cardLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.qr_code_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag zQXmppFlag) {

	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	public void onTitleBarRightImgBtnClick(View v) {
		super.onTitleBarRightImgBtnClick(v);
		// The menu is anchored just below the tapped button.
		popupMenu.showAsDropDown(v);
	}

	@Override
	protected void initViews() {
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitle(R.string.vcard);
		popupMenu = new TitleBarPopupMenu(this, this);
		qrImageView = (ImageView) findViewById(R.id.qrImageView);
		headImageView = (ImageView) findViewById(R.id.headImgView);
		nameTextView = (TextView) findViewById(R.id.vNameTxt);
		companyTextView = (TextView) findViewById(R.id.companyTV);
		cardIdTextView = (TextView) findViewById(R.id.cardIdTxt);
		saveTextView = (TextView) findViewById(R.id.saveTextView);
		cardLayout = findViewById(R.id.qrLayout);

		// The intent must carry a bundle extra "VCARD" that holds a serialized VcardBean. If it is
		// missing, this method fails here.
		Bundle bundle = getIntent().getBundleExtra("VCARD");
		vcard = (VcardBean) bundle.getSerializable("VCARD");
		nameTextView.setText(vcard.getVname());
		// The card id line is filled only when an id exists, so the layout's own text stays
		// otherwise.
		if (!TextUtils.isEmpty(vcard.getCardId())) {
			cardIdTextView.setText(getString(R.string.zqiD) + ":" + vcard.getCardId());
		}
		companyTextView.setText(vcard.getCompany());
		saveTextView.setOnClickListener(this);
		// The QR view is a square four fifths of the screen width. For example, a 1080-pixel
		// screen gives 864 pixels per side.
		int size = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) qrImageView.getLayoutParams();
		params.width = size;
		params.height = size;
		qrImageView.setLayoutParams(params);

		// With a logo key, the avatar URL from OssStorage is loaded into the head view. Otherwise
		// the default logo drawable is taken.
		if (TextUtils.isEmpty(vcard.getLogo())) {
			logoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.mine_img_logo)).getBitmap();
		} else {
			String headUrl = OssStorage.getInstance(this).getAvatarUrl(vcard.getLogo());
			ImageLoader.getInstance().displayImage(headUrl, headImageView);
			logoBitmap = ImageLoader.getInstance().loadImageSync(headUrl);
		}

		logoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

		// Scales the logo to exactly 40 by 40 pixels. createQrBitmap reads pixel offsets up to 39
		// from it.
		Matrix matrix = new Matrix();
		matrix.setScale((float) 40 / logoBitmap.getWidth(), (float) 40 / logoBitmap.getHeight());
		logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(),
				matrix, false);

		try {
			// Builds the share link with the uid passed through DesCipher.
			String url = "http://www.garrora.cn/share_card.html?uid=" + DesCipher.encrypt(vcard.getUid());
			// Reinterprets the URL's bytes in the platform charset as ISO-8859-1 characters, one
			// character per byte, before encoding.
			qrImageView.setImageBitmap(createQrBitmap(new String(url.getBytes(), "ISO-8859-1")));
		} catch (WriterException e) {
			// Any failure is only printed, and the QR view stays empty.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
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

	/**
	 * Encodes content as a 300x300 QR matrix and turns it into an ARGB bitmap row by row. It reads
	 * logoBitmap, so initViews must have set that bitmap first.
	 */
	public Bitmap createQrBitmap(String content) throws WriterException {
		Bitmap bitmap = null;
		BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// the centre square shows the logo instead of QR modules
				if (x > halfW - LOGO_HALF_SIZE && x < halfW + LOGO_HALF_SIZE && y > halfH - LOGO_HALF_SIZE
						&& y < halfH + LOGO_HALF_SIZE) {
					// Maps the square around the centre onto the logo. With a 300-wide matrix,
					// halfW is 150, and x from 131 to 169 reads logo columns 1 to 39.
					pixels[y * width + x] = logoBitmap.getPixel(x - halfW + LOGO_HALF_SIZE, y - halfH
							+ LOGO_HALF_SIZE);
				} else {
					if (bitMatrix.get(x, y)) {
						// Set modules become opaque black and clear ones opaque white.
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View arg0) {
		// Copies the card layout's drawing cache into a new bitmap before the cache is turned off,
		// so the saved image does not depend on the cache afterwards.
		cardLayout.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(cardLayout.getDrawingCache());
		cardLayout.setDrawingCacheEnabled(false);
		FileOutputStream fOut = null;
		// Saves to a "zq" folder on external storage as "zq" followed by the card id and ".png".
		// Saving again for the same card overwrites the file.
		String filePath = Environment.getExternalStorageDirectory() + File.separator + "zq/" + "zq"
				+ vcard.getCardId() + ".png";
		// Creates the "zq" folder if needed, since FileOutputStream does not create parent
		// directories.
		new File(filePath).getParentFile().mkdirs();
		try {
			fOut = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file cannot be opened, the method returns without any message.
		if (fOut == null) {
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
			// Asks the media scanner to index the new file so that gallery apps can list it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
			sendBroadcast(intent);
			showToast(R.string.save_success);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				// Closes the stream if flush or close threw, and ignores a second failure.
				fOut.close();
			} catch (IOException ignored) {
			}
		}
	}

}
