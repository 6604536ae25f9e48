/*
 * Lets the user add photos through an ActionSheet opened from the title bar's right button. One
 * choice starts PhotoCurrentActivity to pick images; the other starts the camera, writing to a
 * cache URI. When the camera returns successfully, the picture's file path is handed to
 * UploadImageActivity. photoUri carries the capture target from the button click to
 * onActivityResult.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.photo.PhotoCurrentActivity;
import cn.garrora.zq.ui.photo.UploadImageActivity;
import cn.garrora.util.PhotoUtils;

import com.dalvitec.support.widget.ActionSheet;

import java.util.ArrayList;

public class MyPhotoActivity extends CustomTitleActivity implements ActionSheet.ActionSheetListener  {
    public static final int REQUEST_CAMERA = 1;
    /**
     * Target of the pending capture; written right before the camera starts and read when the
     * result comes back.
     */
    private Uri photoUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it already exists while the base class's
        // onCreate runs.
        setContentView(R.layout.activity_myphoto);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        this.setTheme(R.style.ActionSheetStyleIOS7);
        setTitle(R.string.me_photo);
        setTitleBarLeftBtnText(getString(R.string.back));
        setTitleBarRightBtnText(getString(R.string.me_add));
    }

    @Override
    public void processHandlerMessage(Message msg) {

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
    public void onTitleBarRightBtnClick(View rightBtn) {
        super.onTitleBarRightBtnClick(rightBtn);
        // Button order fixes the indexes seen in onOtherButtonClick: select_photo is 0 and
        // take_photo is 1. The cancel button is not one of them.
        ActionSheet.createBuilder(MyPhotoActivity.this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(getString(R.string.select_photo), getString(R.string.take_photo))
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0: // Select photo
                Intent intent = new Intent(MyPhotoActivity.this, PhotoCurrentActivity.class);
                intent.putExtra("MORE_NUM",5);
                intent.putExtra("TYPE_PHOTO_WALL",true);
                intent.putExtra("GET_NUM",0);
                startActivity(intent);
                break;

            case 1: // Take photo
                // A new cache URI for each capture; REQUEST_CAMERA marks the result so
                // onActivityResult can tell it apart.
                photoUri = PhotoUtils.createCacheImageUri();
                PhotoUtils.captureImage(this, photoUri, REQUEST_CAMERA);
                break;

            default: break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean idFromCancel) {

    }

    /** 拍下的照片与选的照片一样交给上传页 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code does nothing here.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(PhotoUtils.getFilePath(this, photoUri));
            Intent intent = new Intent(MyPhotoActivity.this, UploadImageActivity.class);
            intent.putExtra("code", 100);
            intent.putStringArrayListExtra("paths", paths);
            startActivity(intent);
        }
    }



}
