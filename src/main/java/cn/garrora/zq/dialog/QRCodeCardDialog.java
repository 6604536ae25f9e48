/*
 * Shows one shared dialog card with a person's name, company, card id, avatar and a QR code whose
 * centre carries a small logo. The QR code encodes a share-page address built from the uid after
 * DesCipher.encrypt. show stores the bean and context in fields, builds the views, sizes the
 * window and opens the dialog. onClick relies on those fields, so it only works after show has
 * run. Tapping save writes a snapshot of the QR area as a PNG and asks the media scanner to index
 * it; tapping the main layout closes the dialog.
 */
package cn.garrora.zq.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.util.DesCipher;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitec.support.proxy.YiToastProxy;
import com.dalvitec.support.util.YiFileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码名片
 */
public class QRCodeCardDialog implements OnClickListener {
	private Dialog dialog;
	
	/**
	 * Created lazily on first request and shared by every caller; the context is static too and is
	 * replaced on each show.
	 */
	private static QRCodeCardDialog instance;
	private static Context appContext;
	private VcardBean vcard;

	private View dialogView;
	private ImageView headImageView;
	private TextView nameText;
	private TextView companyText;
	private TextView cardIdText;
	private ImageView qrImage;
	private View qrLayout;
	private Bitmap logo;
	private TextView saveText;
	private View mainLayout;

	/**
	 * Half the side of the logo square in pixels: the logo is scaled to 40 by 40 and drawn over
	 * the centre of the QR image.
	 */
	private final static int logoHalf = 20;

	/**
	 * 单例模式
	 */
	public static final QRCodeCardDialog getInstance() {
		if (instance == null) {
			instance = new QRCodeCardDialog();
			
		}
		return instance;
	}

	@SuppressLint("InflateParams")
	private void initDialog(VcardBean bean) {
		// show clears dialog first, so every show builds fresh views filled from the new bean.
		if (dialog == null) {
			dialogView = (LayoutInflater.from(appContext)).inflate(
					R.layout.qr_code_view, null);
			
			dialog = new Dialog(appContext,
					R.style.AlertDialogStyle);

			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(dialogView);

			headImageView = (ImageView) dialogView
					.findViewById(R.id.headImgView);
			nameText = (TextView) dialogView.findViewById(R.id.vNameTxt);
			// This is looked up through the dialog rather than the inflated view, which only works
			// because setContentView has already run.
			cardIdText = (TextView) dialog.findViewById(R.id.cardIdTxt);
			companyText = (TextView) dialogView.findViewById(R.id.companyTV);
			qrImage = (ImageView) dialogView.findViewById(R.id.qrImageView);
			saveText = (TextView) dialogView.findViewById(R.id.saveTextView);
			qrLayout = dialogView.findViewById(R.id.qrLayout);
			mainLayout=dialogView.findViewById(R.id.mainLayout);
			mainLayout.setOnClickListener(this);
			saveText.setOnClickListener(this);
			
			//初始化控件
			nameText.setText(bean.getVname());
			companyText.setText(bean.getCompany());
			// With an empty card id, the layout's own text stays in place.
			if(!TextUtils.isEmpty(bean.getCardId())){
				cardIdText.setText(appContext.getString(R.string.zqiD) + ":"
								+ bean.getCardId());
			}
			
			// 动态设置二维码尺寸
			DisplayMetrics dm = appContext.getResources()
					.getDisplayMetrics();
			// For example, a screen 1080 pixels wide gives an 864-pixel square image view.
			int qrSize = dm.widthPixels * 4 / 5;
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) qrImage
					.getLayoutParams();
			linearParams.width = qrSize;
			linearParams.height = qrSize;
			qrImage.setLayoutParams(linearParams);
			if (bean != null) {

				if (!TextUtils.isEmpty(bean.getLogo())) {
					String logoUrl = OssStorage.getInstance(appContext).getUrl(bean.getLogo());
					ImageLoader.getInstance().displayImage(logoUrl, headImageView);
				}

				// 缩放中间的logo
				Drawable logoDrawable = appContext.getResources()
						.getDrawable(R.drawable.logo);
				logo = ((BitmapDrawable) logoDrawable).getBitmap();
				Matrix mMatrix = new Matrix();
				// For a 120 by 120 logo each factor is 40/120, which gives a 40 by 40 bitmap.
				mMatrix.setScale(logoHalf * 2f / logo.getWidth(), logoHalf * 2f
						/ logo.getHeight());
				logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(),
						logo.getHeight(), mMatrix, false);

				// 生成二维码
				try {
					String qrCode = "http://www.cardshare.example/share_card.html?uid="+ DesCipher.encrypt(bean.getUid());
					// Re-reads the platform-encoded bytes as ISO-8859-1, which leaves text made
					// only of ASCII unchanged.
					qrImage.setImageBitmap(createQrBitmap(new String(qrCode
							.getBytes(), "ISO-8859-1")));

				} catch (WriterException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			}
		}
	}
	/**
	 * 隐藏
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * 显示
	 */
	public void show(Context context, VcardBean vcardBean) {
		if (dialog != null) {
			dialog = null;
		}
		vcard=vcardBean;
		appContext = context;
		initDialog(vcardBean);
		// 设置Dialog的大小
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		Window window = dialog.getWindow();
		
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// The dialog is four fifths of the screen width, for example 864 of 1080 pixels, and as
		// tall as its content.
		layoutParams.width = (int) (4 * dm.widthPixels / 5);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);

		dialog.show();
	}

	/**
	 * 生成二维码Bitmap，中间嵌入logo
	 * 
	 * @param content
	 *            待编码内容
	 * @return 二维码图片
	 * @throws WriterException
	 */
	public Bitmap createQrBitmap(String content) throws WriterException {
		// 生成二维矩阵
		com.google.zxing.common.BitMatrix matrix = null;
		// The size requested is 300 by 300, but the width and height are read back from the matrix
		// rather than assumed.
		matrix = new MultiFormatWriter().encode(content,
				com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int halfW = width / 2;
		int halfH = height / 2;
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 中间区域取logo像素
				if (x > halfW - logoHalf && x < halfW + logoHalf
						&& y > halfH - logoHalf && y < halfH + logoHalf) {
					pixels[y * width + x] = logo.getPixel(x - halfW + logoHalf,
							y - halfH + logoHalf);
				} else {
					// 设置二维码颜色
					if (matrix.get(x, y)) {
						// Unset modules stay 0, which is fully transparent in ARGB_8888, so the
						// background behind the view shows through.
						pixels[y * width + x] = 0xff000000;
					}
				}
			}
		}

		// 生成二维码图片的格式
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals the width because the array was filled row by row with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveTextView:
			// The cache captures the layout as it is drawn right now; createBitmap copies it, so
			// the copy survives the cache being switched off on the next step.
			qrLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap =  Bitmap
					.createBitmap(qrLayout.getDrawingCache());
			qrLayout.setDrawingCacheEnabled(false);
			// The file name is built from the card id, so saving the same card again overwrites
			// its file.
			String path=YiFileUtils.getStorePath() + "zq/" + "zq"+vcard.getCardId() + ".png";
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (out == null) {
				// If the file cannot be opened, the save stops here with no toast and no scan
				// request.
				break;
			}
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			try {
				out.flush();
				out.close();
				new YiToastProxy(appContext)
						.showToast(appContext.getResources().getString(
								R.string.qrcode_save_success)
								+ path
								+ appContext
										.getResources()
										.getString(
												R.string.picture_save_success_path));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				PhotoUtils.closeQuietly(out);
			}

			// 通知系统更新相册图片
			appContext.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
											+ path)));
			break;
		case R.id.mainLayout:
			dismiss();
			break;
		default:
			break;
		}
	}

}
