/*
 * Lets the user compose a post of text, photos, one of four categories and a nearby-visibility
 * switch, then publish it. Publishing runs as a chain: the publish button leads to validation,
 * then each photo is scaled, rotated and uploaded to OSS with an ImageUploadCallback keyed by its
 * index. When every upload has reported a key, a location request is made, and LocationReceiver
 * joins the keys in index order and posts the form with publishDynamic. The flags cancelled and
 * uploadFailed are shared by the loading dialog, the upload callbacks and the receiver. The back
 * key and the left title button save a JSON draft to the UserAccount, which initDatas restores on
 * the next open.
 */
package cn.garrora.zq.ui.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.LinearLayout.LayoutParams;

import cn.garrora.util.BitmapUtils2;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PhotoWallAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.MyProfileActivity;
import cn.garrora.zq.ui.mine.MyTrendsActivity;
import cn.garrora.zq.ui.photo.PickLocalPhotoActivity;
import cn.garrora.zq.widget.CustomEditText;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiImageUtil;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;
import com.dalvitec.support.widget.CheckSwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 发布动态界面
 * </p>
 */
public class SendDynamicActivity extends CustomTitleActivity implements
        ActionSheet.ActionSheetListener {

    /**
     * Result code for a picked gallery image, which onActivityResult passes on to be cropped
     * rather than added directly.
     */
    public static final int REQUEST_GALLERY = 1;

    /**
     * Equal to REQUEST_CAMERA (both 2), so a capture started with REQUEST_CAMERA comes back
     * through the REQUEST_TAKE_PHOTO case in onActivityResult.
     */
    public final static int REQUEST_TAKE_PHOTO = 2;

    public final static int REQUEST_PICK_IMAGES = 3;
    /** 相机 */
    public final static int REQUEST_CAMERA = 2;
    // 消息ID

    private static final int MSG_ENABLE_RIGHT_BTN = 1;

    /**
     * Message 2 is not named here; it is sent after any change to imagePaths and makes
     * processHandlerMessage resize the grid and refresh the adapter.
     */
    private static final int MSG_DISABLE_RIGHT_BTN = 3;

    /**
     * Grid of chosen photos; its height is set by hand from the entry count so the whole grid
     * shows without scrolling inside it.
     */
    private GridView imageGrid;

    /** 位置接收者 */
    private LocationReceiver receiver;

    /**
     * Paths shown in the grid. initDatas seeds it with the single entry "default", and every later
     * add inserts at size() - 1, so photos stay ahead of that last entry. saveDraft, validateInput
     * and the upload loop all treat size() - 1 as the photo count.
     */
    private ArrayList<String> imagePaths;

    private PhotoWallAdapter imageAdapter;

    private CustomEditText contentEdit;

    private CheckBox professionalBox;

    private CheckBox demandBox;

    private CheckBox caseBox;

    private CheckBox otherBox;

    private CheckSwitchButton nearSeeSwitch;

    /** 是否上传失败 */
    private boolean uploadFailed = false;

    /**
     * Camera output target, kept between captureImage and onActivityResult so the file path can be
     * resolved when the result arrives.
     */
    private Uri photoUri;

    /**
     * Storage key of each finished upload, keyed by the photo's index in imagePaths. Being a
     * TreeMap, it iterates in index order whatever order the uploads finish in.
     */
    private Map<Integer, String> uploadedPaths;

    /** 是否取消了 */
    private boolean cancelled = false;

    /**
     * Time of the last accepted publish tap, used to drop taps that come less than one second
     * apart.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_senddynamic);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {
        // Views are changed here rather than at each call site, so callbacks only post a message
        // id.
        switch (msg.what) {
            case MSG_ENABLE_RIGHT_BTN:
                enabledTitleBarRightBtn(true);
                break;
            case MSG_DISABLE_RIGHT_BTN:
                enabledTitleBarRightBtn(false);
                break;
            // Grid relayout: one, two or three rows, chosen from the entry count, which includes
            // the trailing "default" entry.
            case 2:
                // More than 6 entries means three rows, so the height is the full screen width; on
                // a 1080 px wide screen that gives 1080.
                if (imagePaths.size() > 6) {

                    LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            (int) (YiDeviceUtils.getWidthPixels(this)));
                    imageGrid.setLayoutParams(layoutParams);
                } else if (imagePaths.size() > 3) {

                    // Four to six entries means two rows: 1080 / 3 * 2.1 = 756 px on a 1080 px
                    // screen.
                    LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            (int) (YiDeviceUtils.getWidthPixels(this) / 3 * 2.1));

                    imageGrid.setLayoutParams(layoutParams);
                } else {
                    // Up to three entries means one row: 1080 / 3 * 1.1 = 396 px on a 1080 px
                    // screen.
                    LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            (int) (YiDeviceUtils.getWidthPixels(this) / 3 * 1.1));

                    imageGrid.setLayoutParams(layoutParams);
                }

                imageAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    protected void initViews() {

        // Theme that ActionSheet uses when the add-photo sheet is shown.
        setTheme(R.style.ActionSheetStyleIOS7);
        setTitle(R.string.send_dynamic);
        setTitleBarLeftBtnText(getString(R.string.cancel));
        hideTitleBarLeftBtnImg();
        setTitleBarRightBtnText(getString(R.string.publish));
        ColorStateList csl = getResources().getColorStateList(
                R.color.bt_title_right_selector);
        getTitleBarRightBtnText().setTextColor(csl);

        imageGrid = (GridView) findViewById(R.id.gridView);
        contentEdit = (CustomEditText) findViewById(R.id.dynamicInfoEditText);
        professionalBox = (CheckBox) findViewById(R.id.professionalCheckBox);
        demandBox = (CheckBox) findViewById(R.id.demandCheckBox);
        caseBox = (CheckBox) findViewById(R.id.caseCheckBox);
        otherBox = (CheckBox) findViewById(R.id.otherCheckBox);
        nearSeeSwitch = (CheckSwitchButton) findViewById(R.id.nearSeeCheckBox);
        // Starts at one-row height, since only the "default" entry exists until a draft or pick
        // adds photos.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (YiDeviceUtils.getWidthPixels(this) / 3 * 1.1));
        imageGrid.setLayoutParams(layoutParams);
    }

    @Override
    protected void initDatas() {
        imagePaths = new ArrayList<String>();
        // This last entry is never uploaded or saved; photos are inserted in front of it.
        imagePaths.add("default");
        imageAdapter = new PhotoWallAdapter(this, imagePaths);
        imageGrid.setAdapter(imageAdapter);
        UserAccount account = UserAccount.getCurrent(this);

        if (account != null) {

            // The draft is JSON with CONTENT, IMAGES (array of paths) and TYPE (0 to 4), as
            // written by saveDraft.
            if (!TextUtils.isEmpty(account.getDynamicDraft())) {

                JSONObject draftObject;
                try {
                    draftObject = new JSONObject(account.getDynamicDraft());
                    contentEdit.setText(draftObject.getString("CONTENT"));

                    JSONArray imageArray = draftObject.getJSONArray("IMAGES");

                    // Walks the array backwards, inserting each path at 0, so the saved order is
                    // kept ahead of "default": for [a, b], b is inserted first, then a, giving [a,
                    // b, default].
                    int size = imageArray.length() - 1;

                    for (int i = size; i >= 0; i--) {
                        imagePaths.add(0, imageArray.getString(i));
                    }

                    // Resizes the grid for the restored photos before the category is applied.
                    getHandler().sendEmptyMessage(2);

                    // Draft TYPE 1 to 4 selects professional, demand, case or other; 0 or any
                    // other value leaves every box unchecked.
                    switch (draftObject.getInt("TYPE")) {
                        case 1:
                            professionalBox.setChecked(true);
                            break;
                        case 2:
                            demandBox.setChecked(true);
                            break;
                        case 3:
                            caseBox.setChecked(true);
                            break;
                        case 4:
                            otherBox.setChecked(true);
                            break;
                    }
                } catch (JSONException e) {

                    // A draft missing IMAGES or TYPE stops the restore here, leaving only the text
                    // already set.
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the switch from the account's isopencard each time the screen returns, for
        // example after coming back from MyProfileActivity.
        if (UserAccount.isLoggedIn(this)) {
            UserAccount account = UserAccount.getCurrent(this);
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(account.getJsonInfo());
                if (jsonObject.getInt("isopencard") == 1) {

                    // Checking the switch fires its change listener, which rereads isopencard;
                    // here it is 1, so the listener does nothing more.
                    nearSeeSwitch.setChecked(true);
                } else {
                    nearSeeSwitch.setChecked(false);

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    public void professionalSkillClick(View professionalSkillViewGroup) {

        // Flips the box; when the box becomes checked, its change listener unchecks the other
        // three.
        if (professionalBox.isChecked()) {
            professionalBox.setChecked(false);
        } else {
            professionalBox.setChecked(true);
        }
    }

    public void serviceRequestClick(View serviceRequestViewGroup) {

        if (demandBox.isChecked()) {
            demandBox.setChecked(false);
        } else {
            demandBox.setChecked(true);
        }
    }

    public void successfulCasesClick(View successfulCasesViewGroup) {

        if (caseBox.isChecked()) {
            caseBox.setChecked(false);
        } else {
            caseBox.setChecked(true);
        }
    }

    public void otherTypesClick(View otherTypesViewGroup) {

        if (otherBox.isChecked()) {
            otherBox.setChecked(false);
        } else {
            otherBox.setChecked(true);
        }
    }

    @Override
    protected void installListeners() {
        // Receives location results for this screen; uninstallListeners unregisters it.
        receiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROAD_LBS_UPDATE");
        registerReceiver(receiver, filter);

        imageAdapter.setListener(new PhotoWallAdapter.PhotoWallListener() {

            @Override
            public void onPhotoClick(int position) {
                // Drops the tapped entry and relayouts the grid.
                imagePaths.remove(position);
                getHandler().sendEmptyMessage(2);
            }

            @Override
            public void onAddClick() {

                // Button index 0 (select photo) and 1 (take photo) are handled in
                // onOtherButtonClick; cancel and dismiss do nothing.
                ActionSheet
                        .createBuilder(SendDynamicActivity.this,
                                getSupportFragmentManager())
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setOtherButtonTitles(getString(R.string.select_photo),
                                getString(R.string.take_photo)).setCancelableOnTouchOutside(true)
                        .setListener(SendDynamicActivity.this).show();

            }
        });

        nearSeeSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Only turning the switch on is checked; turning it off is always allowed.
                        if (isChecked) {
                            UserAccount account = UserAccount
                                    .getCurrent(SendDynamicActivity.this);
                            JSONObject jsonObject;

                            try {
                                jsonObject = new JSONObject(account.getJsonInfo());
                                // If the account's card is not open, the switch is turned back off
                                // and the user is offered MyProfileActivity to open it. The cancel
                                // button's listener is empty, so that choice only closes the
                                // dialog.
                                if (jsonObject.getInt("isopencard") != 1) {

                                    nearSeeSwitch.setChecked(false);
                                    showMsgDialog(
                                            getString(R.string.tip),
                                            getString(R.string.publish_dynamic_near_open),
                                            getString(R.string.cancel),
                                            getString(R.string.setting_now),
                                            new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }, new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    startActivity(new Intent(
                                                            SendDynamicActivity.this,
                                                            MyProfileActivity.class));
                                                }
                                            });

                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }
                });

        professionalBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        YiLog.getInstance().i("Professional check:" + isChecked);
                        // Keeps at most one category checked. The unchecks fire the other
                        // listeners with false, which do nothing, so the calls do not bounce back
                        // and forth. Unchecking a box leaves no category set.
                        if (isChecked) {
                            demandBox.setChecked(!isChecked);
                            caseBox.setChecked(!isChecked);
                            otherBox.setChecked(!isChecked);
                        }
                    }
                });
        demandBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                YiLog.getInstance().i("Demand check:" + isChecked);
                if (isChecked) {
                    professionalBox.setChecked(!isChecked);
                    caseBox.setChecked(!isChecked);
                    otherBox.setChecked(!isChecked);
                }
            }
        });

        caseBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                YiLog.getInstance().i("Case check:" + isChecked);
                if (isChecked) {
                    professionalBox.setChecked(!isChecked);
                    demandBox.setChecked(!isChecked);
                    otherBox.setChecked(!isChecked);
                }
            }
        });
        otherBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                YiLog.getInstance().i("Other check:" + isChecked);
                if (isChecked) {
                    professionalBox.setChecked(!isChecked);
                    demandBox.setChecked(!isChecked);
                    caseBox.setChecked(!isChecked);
                }

            }
        });

    }

    @Override
    protected void uninstallListeners() {
        // Pairs with the registerReceiver call in installListeners.
        unregisterReceiver(receiver);

    }

    @Override
    public void onTitleBarLeftBtnClick(View button) {
        // Saves the draft before the base class handles the cancel button.
        saveDraft();
        super.onTitleBarLeftBtnClick(button);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves on the back key too, then lets the base class handle the key as usual.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            saveDraft();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 保存草稿 */
    private void saveDraft() {
        // Draft rules: IMAGES holds every entry but the last one. TYPE is the first checked box,
        // from professional (1) to other (4), or 0 if none is checked.
        try {
            JSONObject contentObject = new JSONObject();
            contentObject.put("CONTENT", contentEdit.getText().toString());
            // IMAGES and TYPE are written only while the list has entries, which the "default"
            // entry set in initDatas ensures.
            if (imagePaths != null && imagePaths.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < (imagePaths.size() - 1); i++) {
                    jsonArray.put(imagePaths.get(i));
                }
                contentObject.put("IMAGES", jsonArray);
                if (professionalBox.isChecked()) {
                    contentObject.put("TYPE", 1);
                } else if (demandBox.isChecked()) {

                    contentObject.put("TYPE", 2);
                } else if (caseBox.isChecked()) {

                    contentObject.put("TYPE", 3);
                } else if (otherBox.isChecked()) {

                    contentObject.put("TYPE", 4);
                } else {
                    contentObject.put("TYPE", 0);
                }

            }
            UserAccount account = UserAccount
                    .getCurrent(SendDynamicActivity.this);
            // Overwrites any older draft; a successful publish sets it back to an empty string.
            account.setDynamicDraft(contentObject.toString());
            account.persist(SendDynamicActivity.this);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onTitleBarRightBtnClick(View button) {

        long currentTime = System.currentTimeMillis();
        // Throttles double taps: a tap at 10 500 ms after one accepted at 10 000 ms is ignored,
        // and one at 11 000 ms goes through.
        if ((currentTime - lastClickTime) >= 1000) {
            lastClickTime = currentTime;
            // Checked before any upload starts, so an offline tap only shows a message and leaves
            // the button enabled.
            if (!NetworkUtils.isNetworkConnected(this)) {
                showMsgDialog(getString(R.string.no_network));
                return;
            }
            startUpload();
        }

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                Intent intent = new Intent(this, PickLocalPhotoActivity.class);
                // Static field read by PickLocalPhotoActivity, set before it starts.
                PickLocalPhotoActivity.publishType = 2;
                // Picker limit is 10 minus the entry count; with 3 photos plus "default" the size
                // is 4, so the picker is allowed 6 more.
                intent.putExtra("num", 10 - imagePaths.size());
                startActivity(intent);
                break;
            case 1:
                // 拍照
                photoUri = PhotoUtils.createCacheImageUri();
                PhotoUtils.captureImage(this, photoUri, REQUEST_CAMERA);
                break;
        }
    }

    @Override
    protected void onActivityResult(int $requestCode, int $resultCode, Intent $data) {
        super.onActivityResult($requestCode, $resultCode, $data);

        if ($resultCode == RESULT_OK) {
            String path = null;
            switch ($requestCode) {
                // Camera result: the file path comes from the saved photoUri, as the photo was
                // written to that Uri.
                case REQUEST_TAKE_PHOTO:
                    path = PhotoUtils.getFilePath(this, photoUri);
                    // Inserted before the last entry, so "default" stays at the end.
                    imagePaths.add(imagePaths.size() - 1, path);
                    // 完成
                    getHandler().sendEmptyMessage(2);

                    break;
                case REQUEST_GALLERY:
                    Uri imageUri = $data.getData();
                    // 裁剪
                    PhotoUtils.cropPickedImage(this, imageUri);
                    break;
                case REQUEST_PICK_IMAGES:
                    // Single path from a picker result; a null extra is ignored.
                    String imagePath = $data.getStringExtra("image-path");

                    if (imagePath != null) {
                        imagePaths.add(imagePaths.size() - 1, imagePath);
                        // 完成
                        getHandler().sendEmptyMessage(2);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The picker returns its selection through a new intent with code 100 and a "paths" list,
        // which is added in order before the last entry.
        if (intent.getIntExtra("code", -1) == 100) {
            boolean handled = false;
            ArrayList<String> selectedImages = intent
                    .getStringArrayListExtra("paths");
            if (selectedImages != null) {
                for (String imagePath : selectedImages) {
                    imagePaths.add(imagePaths.size() - 1, imagePath);
                }
                handled = true;
            }
            if (handled) {
                getHandler().sendEmptyMessage(2);
            }
        }
    }

    /**
     * 校验输入的结果
     */
    private boolean validateInput() {
        boolean status = true;
        // 不能为空
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            status = false;
            showMsgDialog(R.string.publish_dynamic_title);
        } else if (imagePaths.size() <= 1) {

            // 图片不能少于一张
            status = false;
            showMsgDialog(R.string.publish_weal_picture);
        } else if (!professionalBox.isChecked() && !demandBox.isChecked() && !caseBox.isChecked() && !otherBox.isChecked()) {

            // 动态类型
            status = false;
            showMsgDialog(R.string.publish_dynamic_type);

        } else if (nearSeeSwitch.isChecked()) {
            UserAccount account = UserAccount.getCurrent(this);
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(account.getJsonInfo());
                if (jsonObject.getInt("isopencard") != 1) {

                    status = false;
                    nearSeeSwitch.setChecked(false);
                    showMsgDialog(
                            getString(R.string.tip),
                            getString(R.string.publish_dynamic_near_open),
                            getString(R.string.cancel),
                            getString(R.string.setting_now), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(
                                            SendDynamicActivity.this,
                                            MyProfileActivity.class));
                                }
                            });

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return status;

    }

    /** 开始上传数据 */
    private void startUpload() {
        if (validateInput()) {
            // Disables publishing while uploads run; onPublishError and a server reply re-enable
            // it.
            getHandler().sendEmptyMessage(MSG_DISABLE_RIGHT_BTN);
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.showLoading(this);
            // Pressing back on the loading dialog sets cancelled and closes the screen. Upload
            // callbacks and the location receiver check this flag, so work still in flight stops
            // there.
            loadingDialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        cancelled = true;

                        finish();
                    }
                    return false;
                }
            });

            if (imagePaths.size() > 1) {
                uploadedPaths = new TreeMap<>();
                // 上传图片
                for (int i = 0; i < imagePaths.size() - 1; i++) {

                    if (!uploadFailed) {
                        int[] imageSize = YiImageUtil
                                .getImageWidhtHeightFromFilePath(imagePaths.get(i));
                        // A path whose size cannot be read ends the whole publish, and nothing
                        // further is uploaded.
                        if (imageSize == null) {
                            onPublishError(R.string.publish_photo_error);
                            return;
                        }
                        // 压缩到合适的程度
                        BitmapFactory.Options options = new Options();
                        // Downsampling is chosen from the height alone: a 1500 px tall photo
                        // decodes with inSampleSize 2, to about 750 px, while one 2500 px tall
                        // uses 3.
                        if (imageSize[1] > 2000) {
                            options.inSampleSize = 3;
                        } else if (imageSize[1] > 1000) {
                            options.inSampleSize = 2;
                        } else {
                            options.inSampleSize = 1;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(i),
                                options);
                        // 按图片的旋转角度旋转
                        int $degree = BitmapUtils2.readExifRotation(new File(imagePaths.get(i)).getAbsolutePath());
                        Bitmap $bitmap = BitmapUtils2.rotateBitmap($degree, bitmap);
                        if ($bitmap != null) {
                            // After a cancel, this photo and any later ones are skipped without an
                            // error.
                            if (cancelled == false) {
                                OssStorage.getInstance(SendDynamicActivity.this)
                                        .uploadBitmap($bitmap,
                                                new ImageUploadCallback(i));
                            }

                        } else {
                            onPublishError(R.string.publish_photo_error);
                            return;
                        }

                    } else {
                        onPublishError(R.string.publish_photo_upload_error);
                        return;
                    }

                }

            } else {
                showMsgDialog(R.string.publish_weal_picture);
            }
        }
    }

    private void publishDynamic(final String uid, String title, String content, String pic,
                                String lat, String lng, String dtype, String isopencard,
                                String sver) {
        // Posts the form once all photos are uploaded and a location is known; LocationReceiver is
        // its only caller.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", uid);
        params.put("title", title);
        params.put("content", content);
        params.put("piclist", pic);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("dtype", dtype);
        params.put("issee", isopencard);
        params.put("pversion", sver);
        // 签名
        String sign = RequestSigner.sign(this, params, true);
        params.put("sign", sign);
        http.post("http://api.example/app_server/userdynamic/adddynamic.jsp", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object $t) {

                        // After a cancel, the reply is ignored and the dialog is left to close
                        // with the finishing screen.
                        if (!cancelled) {
                            try {
                                JSONObject jsonObject = new JSONObject($t.toString());
                                int errorCode = jsonObject.getInt("error");
                                // An error code of 1 means success; any other value is turned into
                                // text by ErrorMessages.
                                if (errorCode == 1) {

                                    LoadingDialog.getInstance().dismiss();
                                    getHandler().sendEmptyMessage(
                                            MSG_ENABLE_RIGHT_BTN);

                                    UserAccount account = UserAccount
                                            .getCurrent(SendDynamicActivity.this);
                                    // Clears the draft so the next open starts empty.
                                    account.setDynamicDraft("");
                                    account.persist(SendDynamicActivity.this);

                                    SendDynamicActivity.this.showToast(SendDynamicActivity.this
                                            .getString(R.string.publish_succeed));

                                    // 跳转我的动态界面，关闭当前界面
                                    MyTrendsActivity.needRefresh = true;
                                    // Sets the refresh flag on MyTrendsActivity, then reuses it if
                                    // it is already running (REORDER_TO_FRONT) and does not stack
                                    // a copy (SINGLE_TOP), then closes this screen.
                                    if (!cancelled) {

                                        startActivity(new Intent(
                                                SendDynamicActivity.this,
                                                MyTrendsActivity.class)
                                                .addFlags(
                                                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                                .addFlags(
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                        finish();
                                    }
                                } else {

                                    LoadingDialog.getInstance().dismiss();
                                    getHandler().sendEmptyMessage(
                                            MSG_ENABLE_RIGHT_BTN);

                                    // On a server-side rejection the button is re-enabled, so the
                                    // user can fix the post and retry.
                                    SendDynamicActivity.this.showMsgDialog(ErrorMessages
                                            .getErrorMessage(errorCode));
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                                // A reply that is not valid JSON is reported as a network error.
                                onPublishError(R.string.no_network);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // Transport failures use the same path as other errors: dismiss the
                        // dialog, re-enable the button, show a message.
                        onPublishError(R.string.no_network);
                    }

                });

    }

    public void whatDynamicClick(View view) {
        startActivity(new Intent(this, WhatDynamicActivity.class));
    }

    /**
     * 发布动态失败
     */
    private void onPublishError(int msgId) {
        // Shared error path. It clears uploadFailed so a later publish attempt does not stop at
        // the first photo, closes the loading dialog and re-enables the publish button.
        uploadFailed = false;
        LoadingDialog.getInstance().dismiss();
        getHandler().sendEmptyMessage(
                MSG_ENABLE_RIGHT_BTN);

        showMsgDialog(msgId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards release() in case the switch was never bound.
        if (nearSeeSwitch != null) {
            nearSeeSwitch.release();
        }
    }

    /**
     * 位置接受者
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context pContext, Intent intent) {
            // After a cancel, location results are dropped so nothing is posted.
            if (cancelled) {

                return;
            }
            if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
                ZqFeature type = (ZqFeature) intent.getSerializableExtra("TYPE");
                // Location broadcasts carry the feature that asked for them; only results
                // requested for publishing a post are used here.
                if (type == ZqFeature.PUBLISH_DYNAMIC) {
                    // An ERROR extra means no location was obtained, and the user is asked to
                    // enable location permission.
                    if (!intent.hasExtra("ERROR")) {
                        LocationBean locationBean = (LocationBean) intent
                                .getSerializableExtra("LOCATION");
                        UserAccount account = UserAccount
                                .getCurrent(SendDynamicActivity.this);
                        String picKey = "";
                        // 组织图片连接字符串
                        if (uploadedPaths != null && uploadedPaths.size() > 0) {

                            for (int i : uploadedPaths.keySet()) {
                                picKey = picKey + uploadedPaths.get(i) + ",";
                            }
                            picKey = picKey.substring(0, picKey.length() - 1);
                        }
                        YiLog.getInstance().i("picKey:" + picKey);
                        // The server codes categories 0 to 3, one lower than the draft's TYPE 1 to
                        // 4.
                        String dType = "";
                        if (professionalBox.isChecked()) {
                            dType = "0";
                        } else if (demandBox.isChecked()) {
                            dType = "1";
                        } else if (caseBox.isChecked()) {
                            dType = "2";
                        } else if (otherBox.isChecked()) {
                            dType = "3";
                        }
                        // Title is always empty; issee is "1" or "0" from the switch, and pversion
                        // comes from DeviceInfo.loginType.
                        publishDynamic(account.getUid(),
                                "",
                                contentEdit.getText().toString(),
                                picKey,
                                String.valueOf(locationBean.getLatitude()),
                                String.valueOf(locationBean.getLongitude()),
                                dType,
                                nearSeeSwitch.isChecked() ? "1" : "0",
                                DeviceInfo.loginType);

                    } else {
                        // 打开定位权限
                        onPublishError(R.string.open_location_permission);

                    }
                }
            }
        }
    }

    /**
     * One instance per photo, holding that photo's index so its key is stored in the right slot of
     * uploadedPaths.
     */
    private class ImageUploadCallback extends SaveCallback {

        private int imageIndex = 0;

        public ImageUploadCallback(int i) {
            this.imageIndex = i;
        }

        @Override
        public void onSuccess(String key) {
            if (cancelled) {

                return;
            }
            YiLog.getInstance().i("upload bitmap arg0:" + key);
            // Callbacks may arrive in any order; the index key keeps the final order.
            uploadedPaths.put(this.imageIndex, key);
            // Location is requested only when the key count equals the photo count: with 3 photos
            // the list size is 4, so the third key to arrive triggers the request.
            if (uploadedPaths.size() == (imagePaths.size() - 1)) {

                // 图片全部上传完成后请求定位，定位结果到达后发布动态
                ((ZQApplication) getApplication())
                        .requestLocation(ZqFeature.PUBLISH_DYNAMIC);

            }

        }

        @Override
        public void onProgress(String key, int current, int total) {

        }

        /**
         * Sets the failure flag and reports the failure, since uploads end after the loop in
         * startUpload has checked the flag.
         */
        @Override
        public void onFailure(String key, OSSException error) {
            uploadFailed = true;
            if (!cancelled) {
                onPublishError(R.string.publish_photo_upload_error);
            }
        }

    }
}
