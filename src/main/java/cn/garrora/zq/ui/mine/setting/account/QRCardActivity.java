/*
 * Shows a fan's card from Intent extras: avatar, name, address, sex icon, age, and a QR code that
 * links to a web page carrying the DES-encrypted uid. initDatas fills the views, scales the app
 * icon to 40x40, and then calls createQrBitmap, which draws that icon into the centre of the code.
 * Pressing save queues a YiTaskQueue task that renders the whole qrLayout to a PNG named after the
 * card ID. That task then asks the media scanner to index the file.
 */
package cn.garrora.zq.ui.mine.setting.account;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.DateUtils2;
import cn.garrora.util.DesCipher;
import cn.garrora.util.OssStorage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskQueue;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 球迷二维码
 */
public class QRCardActivity extends CustomTitleActivity implements View.OnClickListener {

    /**
     * Keys for the optional string extras read in initDatas; each view is filled only when its key
     * is present.
     */
    public static final String EXTRA_HEAD_URL = "QR_HEAD_URL";
    public static final String EXTRA_NAME = "QR_NAME";
    public static final String EXTRA_ADDRESS = "QR_ADDRESS";
    public static final String EXTRA_CARD_ID = "QR_CARD_ID";
    public static final String EXTRA_AGE = "QR_AGE";
    public static final String EXTRA_SEX = "QR_SEX";
    public static final String EXTRA_UID = "QR_UID";


    private ImageView qrImageView;

    private ImageView headImgView;

    private TextView nameText;

    private TextView companyText;

    private ImageView sexImageView;

    private TextView ageText;

    private View qrLayout;

    /**
     * Half the side of the square cleared in the QR code's centre for the logo; initDatas scales
     * the logo to 40x40, twice this value.
     */
    private static final int LOGO_HALF_SIZE = 20;

    private String cardId;
    private String headUrl;
    /**
     * Defaults to empty so the QR URL is still built when no uid extra is passed.
     */
    private String uid = ""; // 二维码扫描uid


    /**
     * Assigned in initDatas before createQrBitmap runs, because createQrBitmap reads its pixels;
     * calling createQrBitmap earlier would hit a null bitmap.
     */
    private Bitmap logoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qr_code);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTitleBarRightImgBtnClick(View v) {
        super.onTitleBarRightImgBtnClick(v);
    }


    @Override
    protected void initViews() {
        setTitleBarLeftBtnText(getString(R.string.back));
        setTitleBarRightBtnText(getString(R.string.save));
        setTitle(R.string.me_code);
        ColorStateList csl = getResources().getColorStateList(R.color.bt_title_right_selector);
        getTitleBarRightBtnText().setTextColor(csl);
        qrImageView = (ImageView) findViewById(R.id.qrImageView);
        headImgView = (ImageView) findViewById(R.id.headImgView);
        nameText = (TextView) findViewById(R.id.vNameTxt);
        companyText = (TextView) findViewById(R.id.companyTV);
        sexImageView = (ImageView) findViewById(R.id.sexImageView);
        ageText = (TextView) findViewById(R.id.ageTextView);

        qrLayout = findViewById(R.id.qrLayout);

        // Makes the QR view a square three quarters of the screen width; for example, a
        // 1080-pixel-wide screen gives an 810x810 view.
        int width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrImageView.getLayoutParams();
        params.width = width;
        params.height = width;
        qrImageView.setLayoutParams(params);

    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        // Save captures whatever qrLayout currently draws, including the QR code, avatar and text,
        // as one PNG image.
        YiTaskItem task = new YiTaskItem(new YiTaskListener() {


            @Override
            public void get() {
                super.get();
                try {
                    qrLayout.setDrawingCacheEnabled(true);
                    // A copy is taken before the drawing cache is disabled, because disabling it
                    // discards the cached bitmap.
                    Bitmap cachebmp = Bitmap.createBitmap(qrLayout.getDrawingCache());
                    FileOutputStream fos = null;
                    qrLayout.setDrawingCacheEnabled(false);

                    // The file is named after the card ID, so saving the same card again
                    // overwrites the earlier file.
                    String file = StoragePaths.savePath + "/" + cardId + ".png";
                    try {
                        fos = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the file cannot be opened, the task returns without a toast or a
                        // broadcast.
                        return;
                    }
                    try {
                        cachebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // The scan broadcast makes the new file visible to gallery apps.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + file)));
                    showToast(getResources().getString(R.string.qr_save_success, file));
                } catch (Exception e) {
                    // Any failure in capture, writing or the broadcast is only logged.
                    e.printStackTrace();
                }
            }

        });

        YiTaskQueue.getInstance().execute(task);
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();

        if (intent.hasExtra(EXTRA_HEAD_URL)) {
            headUrl = intent.getStringExtra(EXTRA_HEAD_URL);
            ImageLoader.getInstance().displayImage(OssStorage.getInstance(this).getAvatarUrl(headUrl), headImgView);
        }

        if (intent.hasExtra(EXTRA_NAME)) {
            nameText.setText(intent.getStringExtra(EXTRA_NAME));
        }

        if (intent.hasExtra(EXTRA_ADDRESS)) {
            companyText.setText(intent.getStringExtra(EXTRA_ADDRESS));
        }

        if (intent.hasExtra(EXTRA_CARD_ID)) {
            cardId = intent.getStringExtra(EXTRA_CARD_ID);
        }

        if (intent.hasExtra(EXTRA_SEX)) {
            // Only "1" shows the male icon; any other value, including an empty string, shows the
            // female icon.
            if ("1".equals(intent.getStringExtra(EXTRA_SEX))) {
                sexImageView.setImageResource(R.drawable.icon_male);
            } else {
                sexImageView.setImageResource(R.drawable.icon_female);
            }
        }

        if (intent.hasExtra(EXTRA_AGE)) {
            if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_AGE))) {
                // The age extra holds a date string, which is parsed to seconds; DateUtils2 then
                // turns that into the years-elapsed text.
                ageText.setText(DateUtils2.getYearsSince(this,
                        DateUtils2.parseDateToSeconds(intent.getStringExtra(EXTRA_AGE))));
            }
        }
        if (intent.hasExtra(EXTRA_UID)) {
            uid = intent.getStringExtra(EXTRA_UID);
        }



        // Without a head URL the default male head image is shown instead.
        if (TextUtils.isEmpty(headUrl)) {
            headImgView.setImageResource(R.drawable.defaul_head_male);
        } else {
            String url = OssStorage.getInstance(this).getAvatarUrl(headUrl);
            ImageLoader.getInstance().displayImage(url, headImgView);

        }
        logoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.zq_ic_launcher)).getBitmap();
        Matrix matrix = new Matrix();
        //缩放
        matrix.setScale(40f / logoBitmap.getWidth(), 40f / logoBitmap.getHeight());
        logoBitmap = Bitmap
                .createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), matrix,
                        false);

        try {
            // The uid is encrypted with DesCipher before going into the query string; the full URL
            // is written to the log.
            String s = "http://server.example/hs_zqweb/html/sweep.html?uid=" + DesCipher.encrypt(uid);
            YiLog.getInstance().i("s:" + s);
            // getBytes uses the platform default charset, and re-reading those bytes as ISO-8859-1
            // maps each byte to one char, the charset ZXing uses for QR byte mode by default.
            qrImageView.setImageBitmap(createQrBitmap(new String(s.getBytes(), "ISO-8859-1")));
        } catch (WriterException w1) {
            w1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure leaves the QR view empty and is only logged.
            e.printStackTrace();
        }

    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }

    /**
     * 生成包含Logo的二维码图片
     *
     * @param content 需要生成二维码的文字、网址等
     * @return bitmap 返回Bitmap对象
     * @throws WriterException Writer异常
     */
    public Bitmap createQrBitmap(String content) throws WriterException {
        // 生成二维码矩阵信息
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
        int width = matrix.getWidth();
        // ZXing may return a matrix larger than 300x300 when the content needs it, so the real
        // matrix size is used for every index below.
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The strict bounds give a 39x39 area; with a 300-wide matrix, halfW is 150 and x
                // runs from 131 to 169.
                if (x > halfW - LOGO_HALF_SIZE && x < halfW + LOGO_HALF_SIZE
                        && y > halfH - LOGO_HALF_SIZE && y < halfH + LOGO_HALF_SIZE) {
                    // These offsets map that area onto logo pixels 1 to 39, inside the 40x40 logo;
                    // logo row 0 and column 0 are never drawn.
                    pixels[y * width + x] = logoBitmap.getPixel(x - halfW + LOGO_HALF_SIZE, y
                            - halfH + LOGO_HALF_SIZE);
                } else {
                    // Dark modules become opaque black and light ones opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;//设置颜色
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
        }
        // 生成Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride of width matches the row-major index y * width + x used to fill the pixels
        // array.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
