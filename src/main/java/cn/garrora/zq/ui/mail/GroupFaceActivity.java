/*
 * Lets the user pick or photograph an image, crop it, and use it as a group face, in one of two
 * modes chosen by whether a "groupbean" extra is present. Without a group (creation flow), the
 * chosen path is handed to GroupDescriptionActivity along with the incoming group type and name,
 * and is remembered in the static tempFacePath so that reopening the screen restores it. With a
 * group (edit flow), the right button downsamples and rotates the image, uploads it through
 * OssStorage, updates the group on the server and in the local FinalDb, and then finishes with
 * result code 1. The photo path runs from the action sheet, through a pick or capture request,
 * into a crop request whose bitmap is saved to a file and shown.
 */
package cn.garrora.zq.ui.mail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.BitmapUtils2;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.util.YiImageUtil;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFaceActivity extends CustomTitleActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Request codes passed to PhotoUtils and matched in onActivityResult. Both pick and capture
     * lead into a crop request.
     */
    public final static int PICK_PHOTO_REQUEST = 1;
    public final static int TAKE_PHOTO_REQUEST = 2;
    public final static int CROP_PHOTO_REQUEST = 3;
    /**
     * Set to the live activity in initViews. onDestroy clears it only if it still points at this
     * activity, so an older instance being destroyed cannot clear a newer one.
     */
    public static GroupFaceActivity instance;
    /**
     * 上下文
     */
    private Context context;

    public ImageView faceImageView;

    private Bitmap faceBitmap;
    private Button uploadButton;
    private TextView unuseTextView;

    /**
     * Path that is forwarded or uploaded. It is reset to empty at the start of every
     * onActivityResult, and it holds the saved crop file once cropping returns data.
     */
    private String facePath;

    /**
     * Camera target URI, kept so that TAKE_PHOTO_REQUEST can resolve the file the camera wrote.
     */
    private Uri photoUri;
    /**
     * Saved crop file. It is deleted once the upload succeeds or fails.
     */
    private String cropFilePath;
    private GroupBean group;
    private String faceUrl;
    /**
     * Static, so it outlives this activity. It holds the creation-flow image path across leaving
     * and reopening the screen, and it is read on a later launch only when no group is passed.
     */
    public static String tempFacePath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_groupface);
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        this.setTheme(R.style.ActionSheetStyleIOS7);
        this.setTitle(R.string.mail_groupface);
        instance = this;
        group = (GroupBean) getIntent().getSerializableExtra("groupbean");
        setTitleBarLeftBtnText(getResources().getString(R.string.back2));
        setTitleBarRightBtnText(getResources().getString(R.string.next));
        hideTitleBarLeftBtnImg();
        faceImageView = (ImageView) findViewById(R.id.group_create_face_choose);
        uploadButton = (Button) findViewById(R.id.group_face_upload_btn);
        uploadButton.setOnClickListener(this);
        unuseTextView = (TextView) findViewById(R.id.group_face_unuse_text);
        // In the creation flow, an earlier visit's path is restored so the user need not choose
        // again.
        if(group == null && !TextUtils.isEmpty(tempFacePath)){
            ImageLoader.getInstance().displayImage(tempFacePath, faceImageView);
            facePath=tempFacePath;
        }
        // In the edit flow, the title and buttons are relabelled and the group's current face is
        // shown, resolved through OssStorage.getChatUrl.
        if (group != null) {
            setTitleBarLeftBtnText(getResources().getString(R.string.back));
            setTitleBarRightBtnText(getString(R.string.complete));
            setTitle(R.string.mail_group_face_modify);
            showTitleBarLeftBtnImg();
            uploadButton.setBackgroundResource(R.drawable.selector_green_btn);
            uploadButton.setText(R.string.mail_group_face_modify);
            unuseTextView.setText("    ");
            if(!TextUtils.isEmpty(group.getFaceurl())){
                ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getChatUrl(group.getFaceurl()), faceImageView);
            }
        }
    }

    @Override
    public void onTitleBarLeftBtnClick(View v) {
        // Stores the current choice only when nothing is stored yet. An existing tempFacePath is
        // kept even if a new photo was picked on this visit.
        if(TextUtils.isEmpty(tempFacePath)){
            tempFacePath=facePath;
        }
        super.onTitleBarLeftBtnClick(v);
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        // The right button's label tells the two modes apart: "next" in the creation flow,
        // "complete" in the edit flow.
        if (getTitleBarRightBtnText().getText().toString().equals(getString(R.string.next))) {
            // Proceeds if a crop produced a bitmap and path on this visit, or if a remembered path
            // exists. When both exist, facePath is sent in place of tempFacePath.
            if ((faceBitmap != null && !TextUtils.isEmpty(facePath))||!TextUtils.isEmpty(tempFacePath)) {
                Intent intent = getIntent();
                Intent i = new Intent(this, GroupDescriptionActivity.class);
                i.putExtra("grouptype", intent.getStringExtra("grouptype"));
                i.putExtra("groupname", intent.getStringExtra("groupname"));
                i.putExtra("groupfacepath", TextUtils.isEmpty(facePath) ? tempFacePath : facePath);
                startActivity(i);
            } else {
                showToast(R.string.mail_group_face_upload);
            }

        } else {
            uploadGroupFace();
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
        // Releases the cropped bitmap's pixel memory and drops the reference.
        if (faceBitmap != null) {
            faceBitmap.recycle();
            faceBitmap = null;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is "select photo" and index 1 is "take photo", matching the order of the titles
        // set in onClick.
        switch (index) {
            case 0:
                PhotoUtils.pickImage(this, PICK_PHOTO_REQUEST);
                break;
            case 1:
                // A new cache URI is made for each capture and stored in photoUri for
                // onActivityResult.
                photoUri = PhotoUtils.createCacheImageUri();
                PhotoUtils.captureImage(this, photoUri, TAKE_PHOTO_REQUEST);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_face_upload_btn:
                ActionSheet.createBuilder(context, getSupportFragmentManager())
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setOtherButtonTitles(getString(R.string.select_photo), getString(R.string.take_photo))
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before every result, so a cancelled pick, capture or crop leaves no path. In the
        // edit flow, uploadGroupFace then just finishes.
        facePath = "";
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_PHOTO_REQUEST:
                    facePath = PhotoUtils.getFilePath(this, data.getData());
                    // The chosen file goes to the cropper, whose result comes back as
                    // CROP_PHOTO_REQUEST.
                    PhotoUtils.cropImageFile(this, facePath, CROP_PHOTO_REQUEST);
                    break;
                case TAKE_PHOTO_REQUEST:
                    facePath = PhotoUtils.getFilePath(this, photoUri);
                    PhotoUtils.cropImageFile(this, facePath, CROP_PHOTO_REQUEST);
                    break;
                case CROP_PHOTO_REQUEST:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropper's bitmap arrives under the "data" extra. It is written to a
                        // file so the path can be forwarded or uploaded, and the same path is kept
                        // in cropFilePath for deletion after the upload.
                        faceBitmap = extras.getParcelable("data");
                        facePath = PhotoUtils.saveBitmap(faceBitmap);
                        cropFilePath = facePath;
                        faceImageView.setImageBitmap(faceBitmap);
                        uploadButton.setBackgroundResource(R.drawable.selector_green_btn);
                        uploadButton.setText(R.string.mail_group_face_modify);
                    }
                    break;
            }
        }
    }

    private void uploadGroupFace() {
        // No new image was chosen, so there is nothing to upload and the screen closes.
        if (TextUtils.isEmpty(facePath)) {
            finish();
        } else {
            final LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.showLoadingWithText(context, "上传中...");
            // Pressing back while the loading dialog shows closes the activity. Only the first key
            // event (repeat count 0) is handled.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean onKeyDown = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        finish();
                        onKeyDown = true;
                    }
                    return onKeyDown;
                }
            });
            int[] imgSize = YiImageUtil.getImageWidhtHeightFromFilePath(facePath);
            if (imgSize != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decode scale is chosen from the second entry of imgSize. Above 2000 it decodes
                // at sample size 3, above 1000 at 2, and otherwise at full size. For example, 2400
                // gives 3 and 1500 gives 2.
                if (imgSize[1] > 2000) {
                    options.inSampleSize = 3;
                } else if (imgSize[1] > 1000) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
                File imgFile = new File(facePath);
                String absolutePath = imgFile.getAbsolutePath();
                // The EXIF rotation is read from the file and applied to the decoded bitmap before
                // upload.
                int degree = BitmapUtils2.readExifRotation(absolutePath);
                Bitmap scaledBitmap = BitmapFactory.decodeFile(facePath, options);
                Bitmap correctBitmap = BitmapUtils2.rotateBitmap(degree, scaledBitmap);
                if (correctBitmap != null) {
                    // The upload runs asynchronously. The loading dialog stays up until it fails
                    // here or the server update in updateGroup completes.
                    OssStorage.getInstance(this).uploadBitmap(correctBitmap, new SaveCallback() {
                        @Override
                        public void onProgress(String cosPath, int percent, int arg2) {

                        }

                        @Override
                        public void onFailure(String cosPath, OSSException error) {
                            showMsgDialog(R.string.update_group_error);
                            LoadingDialog.getInstance().dismiss();
                            PhotoUtils.deleteFile(cropFilePath);
                        }

                        @Override
                        public void onSuccess(String cosPath) {
                            // The storage path becomes the group's faceurl and is sent to the
                            // server. The local crop file is no longer needed.
                            faceUrl = cosPath;
                            group.setFaceurl(faceUrl);
                            PhotoUtils.deleteFile(cropFilePath);
                            updateGroup(group.getGroupId(), group.getName(), group.getBrief(), faceUrl);
                        }

                    });
                } else {
                    // The bitmap could not be decoded or rotated, so no upload is attempted.
                    showMsgDialog(R.string.update_group_error);
                    LoadingDialog.getInstance().dismiss();
                }
            } else {
                // The image size could not be read from the file.
                showMsgDialog(R.string.update_group_error);
                LoadingDialog.getInstance().dismiss();
            }
        }
    }

    /**
     * Sends the uid, the group's id, name, brief and new picture path, and pversion. The sign
     * value is computed from the params put before it, so any param added after it would not be
     * covered.
     */
    private void updateGroup(String groupId, String name, String des, final String faceUrl) {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", UserAccount.getCurrent(this).getUid());
        params.put("id", groupId);
        params.put("groupname", name);
        params.put("descscription", des);
        params.put("grouppic", faceUrl);
        params.put("pversion", DeviceInfo.loginType);
        params.put("sign", RequestSigner.sign(this, params, true));
        fh.get("http://app.example/groupserver/group/updategroup.jsp", params, new AjaxCallBack<Object>() {
            public void onSuccess(Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    int error = jsonObject.getInt("error");
                    // error 1 means success. Any other code is mapped to a message by
                    // ErrorMessages.
                    if (error == 1) {
                        LoadingDialog.getInstance().dismiss();
                        // Updates the cached group row only if one exists for this owner and group
                        // id. Otherwise the local table is left as is.
                        FinalDb db = FinalDb.create(GroupFaceActivity.this);
                        String where2 = String.format("owner = \"%s\" and groupId = \"%s\"",
                                UserAccount.getCurrent(GroupFaceActivity.this).getUid(),group.getGroupId());
                        List<GroupBean> temps2 = db.findAllByWhere(GroupBean.class, where2);
                        if (temps2.size() > 0) {
                            group.setFaceurl(faceUrl);
                            db.update(group);
                        }

                        showToast(getString(R.string.mail_group_data_modify_succeed));

                        Intent intent = new Intent();
                        intent.putExtra("bean", group);
                        // Flags the group list for reload and returns the updated bean to the
                        // caller with result code 1.
                        GroupFragment.needRefresh = true;
                        setResult(1, intent);
                        finish();
                    } else {
                        LoadingDialog.getInstance().dismiss();
                        showToast(ErrorMessages.getErrorMessage(error));
                    }
                } catch (JSONException e) {
                    // On an unparsable reply, the dialog is dismissed and the activity stays open
                    // with no message.
                    e.printStackTrace();
                    LoadingDialog.getInstance().dismiss();
                }
            }

            public void onFailure(Throwable arg0, int arg1, String arg2) {
                LoadingDialog.getInstance().dismiss();
                // The server update failed, so the just-uploaded image is deleted from storage
                // again.
                OssStorage.getInstance(GroupFaceActivity.this).delete(GroupFaceActivity.this.faceUrl);
                showToast(getString(R.string.no_network));
            }
        });
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }
}
