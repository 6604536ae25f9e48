/*
 * Shows an image from a file path given in the intent, lets the user rotate and crop it, then
 * writes the crop to a PNG file and hands that path back to the caller. initViews reads the path,
 * opens a loading dialog and decodes the image in a YiTaskPool task. That task's update puts the
 * bitmap in the CropImageView and closes the dialog. An optional "mode" extra picks the crop ratio
 * through applyCropRatio. Saving runs the crop and the file write in a second task, whose update
 * returns the path with RESULT_OK and finishes; cancel finishes with no result set.
 */
package cn.garrora.zq.ui.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.garrora.zq.R;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.BitmapUtils2;
import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.widget.CropImageView;

import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskObjectListener;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class CropImageActivity extends CustomTitleActivity implements View.OnClickListener {
    /**
     * 在Intent中传递数据时用的key
     */
    public static final String EXTRA_IMAGE_PATH = "image-path";
    /**
     * Key of the saved file path in the result intent; the value is "" when writing the file
     * failed.
     */
    public static final String EXTRA_RETURN_DATA = "return-data";
    /**
     * Used as the action of the result intent, not as an extra key.
     */
    public static final String EXTRA_INLINE_DATA = "inline-data";

    private CropImageView cropImageView;
    private Button saveButton;
    private Button cancelButton;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private String imagePath;
    /**
     * Holds the most recent crop, written by the save task just before the bitmap is turned into a
     * file.
     */
    private Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simplecrop);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.mail_crop_image);
        setTitleBarLeftBtnText(getString(R.string.back));

        cropImageView = (CropImageView) findViewById(R.id.simplecropImageView);
        saveButton = (Button) findViewById(R.id.cr_save);
        cancelButton = (Button) findViewById(R.id.cr_cancle);
        rotateLeftButton = (ImageButton) findViewById(R.id.cr_rotateLeft);
        rotateRightButton = (ImageButton) findViewById(R.id.cr_rotateRight);

        cancelButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // 点击控制条可用的区域
        cropImageView.setTouchPaddingInDp(8); // 8DP
        // The path is read from the intent's extras bundle, so the caller must start this activity
        // with EXTRA_IMAGE_PATH set.
        imagePath = getIntent().getExtras().getString(EXTRA_IMAGE_PATH);

        // The dialog stays up until the decode task's update sets the bitmap and dismisses it.
        LoadingDialog.getInstance().showCancelableLoading(this, "处理中...");

        YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {

            @Override
            public Object getObject() {
                return decodeImage();
            }

            @Override
            public <T> void update(T result) {
                cropImageView.setImageBitmap((Bitmap) result);
                LoadingDialog.getInstance().dismiss();
            }

            public Bitmap decodeImage() {
                // Loads the file through loadRotatedBitmap, then passes it through compressBitmap
                // before it reaches the crop view.
                return BitmapUtils2.compressBitmap(BitmapUtils2.loadRotatedBitmap(CropImageActivity.this,
                        imagePath));
            }
        }));

        // Without a "mode" extra applyCropRatio is not called and the crop view keeps the mode it
        // starts with; the 0 default only applies if the extra exists but isn't an int.
        if (getIntent().hasExtra("mode")) {
            applyCropRatio(getIntent().getIntExtra("mode", 0));
        }
    }

    /**
     * Maps a numeric code to a crop mode; ratio codes are the two sides written together, so 34
     * means 3:4 and 169 means 16:9. 0 is free, 1 is custom, and any other value, such as 2 or 32,
     * falls back to 1:1.
     */
    public void applyCropRatio(int def) {
        switch (def) {
            case 0:
                // 自由裁切
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
                break;

            case 1:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_CUSTOM);
                break;

            case 11:
                // 1:1
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_1_1);
                break;

            case 34:
                // 3:4
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;

            case 43:
                // 4:3
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;

            case 169:
                // 16:9
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;

            case 916:
                // 9:16
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            default:
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_1_1);
                break;
        }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cr_cancle:
                finish();
                break;
            case R.id.cr_rotateLeft:
                cropImageView.rotateImage(CropImageView.RotateAngle.ROTATE_NEGATIVE_90D);
                break;
            case R.id.cr_rotateRight:
                cropImageView.rotateImage(CropImageView.RotateAngle.ROTATE_90D);
                break;
            case R.id.cr_save:
                // The dialog is closed only in the save task's update, just before the activity
                // finishes.
                LoadingDialog.getInstance().showLoadingWithText(this, "正在保存...");

                YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {

                    @Override
                    public Object getObject() {
                        return cropCurrentImage();
                    }

                    @Override
                    public <T> void update(T result) {
                        // The result carries the action EXTRA_INLINE_DATA and the path under
                        // EXTRA_RETURN_DATA, for example rootPath + "1234567890123.png", or "" on
                        // failure.
                        Intent i = new Intent();
                        i.setAction(EXTRA_INLINE_DATA);
                        // The cast holds because getObject returns the String from
                        // cropCurrentImage.
                        i.putExtra(EXTRA_RETURN_DATA, (String) result);
                        LoadingDialog.getInstance().dismiss();
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    public String cropCurrentImage() {
                        // Cropping and PNG encoding both run inside the pool task rather than in
                        // the click handler.
                        croppedBitmap = cropImageView.getCroppedBitmap();
                        return saveBitmapToFile(croppedBitmap);
                    }
                }));
                break;
        }
    }

    /**
     * Writes the bitmap as PNG and returns its path, or "" if opening or writing the file throws.
     * The name is the current time in millis, for example rootPath + "1234567890123.png". Two
     * saves in the same millisecond would get the same name.
     */
    private String saveBitmapToFile(Bitmap croppedBitmap2) {
        String path = StoragePaths.rootPath + System.currentTimeMillis() + ".png";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is first encoded into memory; for PNG the quality value 100 is ignored
        // because the format is lossless.
        croppedBitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(byteArray);
            // If write throws, this close is skipped and the finally block closes the stream
            // instead; if the constructor throws, the stream is still null when handed to
            // closeQuietly.
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The result is still sent with RESULT_OK, so the empty path is the only sign to the
            // caller that the save failed.
            path = "";
        } finally {
            PhotoUtils.closeQuietly(outputStream);
        }
        return path;
    }
}
