/*
 * Shows the current user's profile header and a set of menu rows that each open another screen,
 * and lets a logged-in user replace the header background image. onCreateView registers a receiver
 * whose login and logout broadcasts switch four user-only rows between enabled and greyed out.
 * onResume reloads the card id, nickname, avatar and background from the account's stored JSON.
 * Replacing the background runs as a chain: an ActionSheet choice launches the gallery or the
 * camera, the result is cropped, the crop is uploaded to OSS storage, and the new object key is
 * sent to the server. On success the key is written back into the account JSON and persisted, and
 * the fields below carry state between these asynchronous steps.
 */
package cn.garrora.zq.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.dialog.PhotoViewDialog;
import cn.garrora.zq.fragment.base.BaseFragment;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.LoginActivity;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mine.ExtensionActivity;
import cn.garrora.zq.ui.mine.MyActivity;
import cn.garrora.zq.ui.mine.MyMoneyActivity;
import cn.garrora.zq.ui.mine.MyProfileActivity;
import cn.garrora.zq.ui.mine.SettingActivity;
import cn.garrora.zq.ui.mine.ShareActivity;
import cn.garrora.zq.ui.mine.WobbleActivity;
import cn.garrora.zq.widget.PullToZoomScrollView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    private View rootView;
    PullToZoomScrollView scrollView;
    private RelativeLayout myProfileLayout, myTrendsLayout, settingLayout, wobbleLayout, myMoneyLayout, myShareLayout, extensionLayout;
    private ImageView headImage;
    private ImageView backgroundImage;
    private ImageView myProfileIcon, myTrendsIcon, myWobbleIcon, myMoneyIcon;
    private TextView myProfileText, myTrendsText, myWobbleText, myMoneyText;
    private ImageView settingArrow;
    private TextView loginText;
    private TextView cardIdText, userNameText, titleText;

    /* temp file path */
    private Uri cameraUri;
    /**
     * Bitmap from the last crop result; releaseBitmap recycles it on an upload failure or in
     * onDestroy.
     */
    private Bitmap thumbnailBitmap;
    /**
     * File written from the cropped bitmap; it is deleted once the OSS upload either succeeds or
     * fails.
     */
    private String croppedImagePath;
    /**
     * Object key returned by OSS. The HTTP callbacks read it later to display the image, to store
     * it in the account JSON, or to delete it from storage when the server update fails.
     */
    private String uploadedBackgroundUrl;

    private AjaxParams requestParams;

    /**
     * Avatar key from the account JSON, passed to the photo viewer when the head image is tapped;
     * it is set to empty when no user is logged in.
     */
    private String headPhotoUrl;
    private String backgroundUrl;

    private LoginStateReceiver loginStateReceiver;

    /**
     * pick picture from gallery
     */
    public static final int PICK_PHOTO_REQUEST = 1;

    /**
     * capture from camera
     */
    public static final int CAPTURE_PHOTO_REQUEST = 2;

    /**
     * crop target image
     */
    public static final int CROP_PHOTO_REQUEST = 3;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // onCreateView can run again for the same fragment when its view is recreated;
        // unregistering the old receiver first keeps only one registered at a time until onDestroy
        // removes it.
        if (loginStateReceiver != null) {
            getContext().unregisterReceiver(loginStateReceiver);
        }
        loginStateReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_LOGIN");
        intentFilter.addAction("BROAD_LAYOUT");
        getContext().registerReceiver(loginStateReceiver, intentFilter);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void showLoggedOutState() {
        cardIdText.setVisibility(View.GONE);
        userNameText.setVisibility(View.GONE);
        loginText.setVisibility(View.VISIBLE);
        loginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        loginText.setText(R.string.me_login);

        // Disabled rows deliver no clicks, so the profile, trends, wobble and money screens cannot
        // open while logged out; the settings, share and extension rows stay enabled in both
        // states.
        myProfileLayout.setEnabled(false);
        myTrendsLayout.setEnabled(false);
        wobbleLayout.setEnabled(false);
        myMoneyLayout.setEnabled(false);

        // Alpha runs from 0 to 255, so 100 dims the icon backgrounds to about 40% opacity;
        // showLoggedInState sets 255 again.
        myProfileIcon.getBackground().setAlpha(100);
        myTrendsIcon.getBackground().setAlpha(100);
        myWobbleIcon.getBackground().setAlpha(100);
        myMoneyIcon.getBackground().setAlpha(100);

        myProfileText.setTextColor(Color.parseColor("#B7B7B7"));
        myTrendsText.setTextColor(Color.parseColor("#B7B7B7"));
        myWobbleText.setTextColor(Color.parseColor("#B7B7B7"));
        myMoneyText.setTextColor(Color.parseColor("#B7B7B7"));

    }

    private void showLoggedInState() {
        // Reverses showLoggedOutState for the same rows, icons and texts; the login label is only
        // hidden, and its text and underline are left as they were.
        cardIdText.setVisibility(View.VISIBLE);
        userNameText.setVisibility(View.VISIBLE);
        loginText.setVisibility(View.GONE);

        myProfileLayout.setEnabled(true);
        myTrendsLayout.setEnabled(true);
        wobbleLayout.setEnabled(true);
        myMoneyLayout.setEnabled(true);

        myProfileIcon.getBackground().setAlpha(255);
        myTrendsIcon.getBackground().setAlpha(255);
        myWobbleIcon.getBackground().setAlpha(255);
        myMoneyIcon.getBackground().setAlpha(255);

        myProfileText.setTextColor(Color.parseColor("#333333"));
        myTrendsText.setTextColor(Color.parseColor("#333333"));
        myWobbleText.setTextColor(Color.parseColor("#333333"));
        myMoneyText.setTextColor(Color.parseColor("#333333"));
    }

    @SuppressWarnings("deprecation")
    private void initViews() {

        YiLog.getInstance().i("MineFragment");

        // The theme is set on the host context before onClick builds an ActionSheet from that same
        // context.
        getContext().setTheme(R.style.ActionSheetStyleIOS7);

        scrollView = (PullToZoomScrollView) rootView.findViewById(R.id.scrollview);

        titleText = (TextView) rootView.findViewById(R.id.titleBarTitle);
        titleText.setText(R.string.meTitle);

        backgroundImage = (ImageView) rootView.findViewById(R.id.mBackgroundImageView);
        myProfileLayout = (RelativeLayout) rootView.findViewById(R.id.myProfileLayout);
        myTrendsLayout = (RelativeLayout) rootView.findViewById(R.id.myTrendsLayout);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.settingLayout);
        wobbleLayout = (RelativeLayout) rootView.findViewById(R.id.wobbleLayout);
        myMoneyLayout = (RelativeLayout) rootView.findViewById(R.id.myMoneyLayout);
        myShareLayout = (RelativeLayout) rootView.findViewById(R.id.myShareLayout);

        headImage = (ImageView) rootView.findViewById(R.id.headPortraitImageView);
        cardIdText = (TextView) rootView.findViewById(R.id.cardIdTxt);
        userNameText = (TextView) rootView.findViewById(R.id.userNameTxt);
        loginText = (TextView) rootView.findViewById(R.id.loginTxt);

        myProfileIcon = (ImageView) rootView.findViewById(R.id.myProfileImg);
        myTrendsIcon = (ImageView) rootView.findViewById(R.id.myTrendsImg);
        myWobbleIcon = (ImageView) rootView.findViewById(R.id.myWobbleImg);
        myMoneyIcon = (ImageView) rootView.findViewById(R.id.myMoneyImg);

        myProfileText = (TextView) rootView.findViewById(R.id.myProfileText);
        myTrendsText = (TextView) rootView.findViewById(R.id.myTrendsText);
        myWobbleText = (TextView) rootView.findViewById(R.id.myWobbleText);
        myMoneyText = (TextView) rootView.findViewById(R.id.myMoneyText);

        extensionLayout = (RelativeLayout) rootView.findViewById(R.id.extensionLayout);
        settingArrow = (ImageView) rootView.findViewById(R.id.mysetting_arrow);

        myProfileLayout.setOnClickListener(this);
        myTrendsLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        wobbleLayout.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        myMoneyLayout.setOnClickListener(this);
        myShareLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        extensionLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);

        // The starting state comes from the stored login flag; later changes arrive through
        // LoginStateReceiver.
        if (UserAccount.isLoggedIn(getContext())) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    private void refreshUserInfo() {
        UserAccount account = UserAccount.getCurrent(getContext());

        // org.json's getString throws JSONException when a key is absent, so zqcardid, nickname
        // and photo must all be present. A missing key stops the remaining updates and is only
        // printed in the catch below; backimg is optional and is checked with has first.
        if (account != null && account.isLogin()) {
            String jsonInfo = account.getJsonInfo();
            try {
                if (!TextUtils.isEmpty(jsonInfo)) {
                    JSONObject jsonObj = new JSONObject(jsonInfo);

                    cardIdText.setText(getString(R.string.zq_id) + jsonObj.getString("zqcardid"));
                    String userName = jsonObj.getString("nickname");
                    if (!TextUtils.isEmpty(userName)) {
                        userNameText.setText(userName);
                    } else {
                        userNameText.setText("");
                    }

                    headPhotoUrl = jsonObj.getString("photo");
                    // The avatar key goes through getAvatarUrl while the background key goes
                    // through getUrl; an empty avatar key shows the bundled default head.
                    if (!TextUtils.isEmpty(headPhotoUrl)) {
                        ImageLoader.getInstance().displayImage(OssStorage.getInstance(getActivity()).getAvatarUrl(headPhotoUrl), headImage, DisplayOptionsFactory.create(R.drawable.defaul_head_male));
                    } else {
                        headImage.setImageResource(R.drawable.defaul_head_male);
                    }

                    if (jsonObj.has("backimg")) {
                        backgroundUrl = jsonObj.getString("backimg");
                        // An empty backimg leaves the current background image in place.
                        if (!TextUtils.isEmpty(backgroundUrl)) {
                            ImageLoader.getInstance().displayImage(OssStorage.getInstance(getContext()).getUrl(backgroundUrl), backgroundImage);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no account or no login, both texts are cleared and both default images are
            // shown again.
            userNameText.setText("");
            cardIdText.setText("");
            headPhotoUrl = "";

            backgroundImage.setImageResource(R.drawable.bg_pd_default);
            headImage.setImageResource(R.drawable.defaul_head_male);
        }

        ZQApplication ja = (ZQApplication) getActivity().getApplication();
        // An application-wide flag picks which arrow drawable the settings row shows; it is read
        // on every refresh, whatever the login state.
        boolean pending = ja.getLbsPending();

        if (pending) {

            settingArrow.setBackgroundResource(R.drawable.group_fold_rednode_arrow);

        } else {

            settingArrow.setBackgroundResource(R.drawable.group_fold_arrow);
        }

    }

    @Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {
            case R.id.mBackgroundImageView:
                // Only a logged-in user can change the background. The sheet's other buttons are
                // index 0 select_photo and index 1 take_photo, which matches onOtherButtonClick.
                if (UserAccount.isLoggedIn(getContext())) {
                    ActionSheet.createBuilder(getContext(), getFragmentManager()).setCancelButtonTitle(getString(R.string.cancel))
                            .setOtherButtonTitles(getString(R.string.select_photo), getString(R.string.take_photo))
                            .setCancelableOnTouchOutside(true)
                            .setListener(this).show();
                }
                break;

            case R.id.headPortraitImageView:
                PhotoViewDialog.getInstance().showImageUrlWithDefault(getActivity(), headPhotoUrl, R.drawable.defaul_head_male, false);
                break;

            case R.id.loginTxt:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.myProfileLayout:
                intent = new Intent(getActivity(), MyProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.myTrendsLayout:
                intent = new Intent((MainActivity) getActivity(), MyActivity.class);
                // Launched for a result, but onActivityResult has no case for this request code,
                // so the result is not handled here.
                startActivityForResult(intent, 5128);
                break;

            case R.id.wobbleLayout:    //摇一摇
                intent = new Intent(getActivity(), WobbleActivity.class);
                startActivity(intent);
                break;

            case R.id.myMoneyLayout:
                intent = new Intent(getActivity(), MyMoneyActivity.class);
                startActivity(intent);
                break;

            case R.id.myShareLayout:
                intent = new Intent(getActivity(), ShareActivity.class);
                startActivity(intent);
                break;

            case R.id.extensionLayout:
                intent = new Intent(getActivity(), ExtensionActivity.class);
                startActivity(intent);
                break;

            case R.id.settingLayout:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        switch (index) {
            case 0:
                PhotoUtils.pickImage(getActivity(), PICK_PHOTO_REQUEST);
                break;

            case 1:
                // The capture target is created before the camera starts and kept in cameraUri,
                // because onActivityResult needs it to find the captured file.
                cameraUri = PhotoUtils.createCacheImageUri();
                PhotoUtils.captureImage(getActivity(), cameraUri, CAPTURE_PHOTO_REQUEST);
                break;
        }
    }

    private void onUploadImg(Bitmap b) {
        // The loading dialog opened here is dismissed on every outcome: HTTP success, HTTP failure
        // or OSS failure.
        LoadingDialog.getInstance().showLoading(getContext());
        OssStorage.getInstance(getContext()).uploadBitmap(b, new BackgroundUploadCallback());
    }

    private class BackgroundUploadCallback extends SaveCallback {

        @Override
        public void onSuccess(String objectKey) {

            // Kept in a field because the HTTP callbacks below run later and read it.
            uploadedBackgroundUrl = objectKey;

            // The crop file is no longer needed once the image is in storage.
            PhotoUtils.deleteFile(croppedImagePath);
            final UserAccount account = UserAccount.getCurrent(getContext());

            requestParams = new AjaxParams();
            requestParams.put("uid", account.getUid());
            requestParams.put("backimg", objectKey);
            requestParams.put("pversion", DeviceInfo.loginType);

            // The signature is computed over uid, backimg and pversion before sign is added, so
            // sign does not cover itself.
            String signature = RequestSigner.sign(getContext(), requestParams, true);
            requestParams.put("sign", signature);

            FinalHttp request = new FinalHttp();
            request.get("http://app.example/server/user/updatebackimg.jsp", requestParams, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    LoadingDialog.getInstance().dismiss();

                    showToast(R.string.publish_photo_upload_success);

                    // Shows the new image, then stores the key in the account JSON so
                    // refreshUserInfo shows it after the next resume; persist runs even when the
                    // JSON could not be parsed, which saves the unchanged info.
                    ImageLoader.getInstance().displayImage(OssStorage.getInstance(getContext()).getUrl(uploadedBackgroundUrl), backgroundImage);

                    String jsonInfo = account.getJsonInfo();
                    try {
                        JSONObject jsonObj = new JSONObject(jsonInfo);
                        jsonObj.put("backimg", uploadedBackgroundUrl);
                        account.setJsonInfo(jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // persist the background image info
                    account.persist(getContext());
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                    // The server rejected the update, so the object just uploaded is deleted from
                    // OSS and storage does not hold an image the account never recorded.
                    releaseBitmap();

                    OssStorage.getInstance(getContext()).delete(uploadedBackgroundUrl);

                    LoadingDialog.getInstance().dismiss();

                    showMsgDialog(R.string.publish_photo_upload_error);
                }
            });
        }

        @Override
        public void onProgress(String objectKey, int progress, int total) {
        }

        @Override
        public void onFailure(String objectKey, OSSException error) {

            // The upload never reached storage, so only local state is cleaned up.
            releaseBitmap();

            PhotoUtils.deleteFile(croppedImagePath);
            LoadingDialog.getInstance().dismiss();
            showMsgDialog(R.string.publish_photo_upload_error);
        }
    }

    @Override
    public void onDestroy() {
        // Recycles any cropped bitmap that is still held, including one kept after a successful
        // upload.
        releaseBitmap();
        if (loginStateReceiver != null) {
            getActivity().unregisterReceiver(loginStateReceiver);
        }

        super.onDestroy();
    }

    private void releaseBitmap() {
        // The checks make repeated calls harmless, and nulling the field makes later calls skip
        // it.
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        // Only requests a collection from the runtime; it does not force one.
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are only logged, and the fields keep their values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_PHOTO_REQUEST: {
                    // Uses the uri saved in onOtherButtonClick; the camera result's data intent is
                    // not read.
                    String imagePath = PhotoUtils.getFilePath(this.getContext(), cameraUri);
                    // Capture and pick both start the crop with the same 640 and 320 arguments and
                    // CROP_PHOTO_REQUEST, so the next result arrives in the case below.
                    PhotoUtils.cropWithScale(this.getActivity(), imagePath, 640, 320, CROP_PHOTO_REQUEST);
                    break;
                }

                case PICK_PHOTO_REQUEST: {
                    String imagePath = PhotoUtils.getFilePath(getContext(), data.getData());
                    PhotoUtils.cropWithScale(this.getActivity(), imagePath, 640, 320, CROP_PHOTO_REQUEST);
                    break;
                }

                case CROP_PHOTO_REQUEST: {
                    // The cropped image is taken from the "data" extra; with no extras, nothing is
                    // saved or uploaded.
                    final Bundle ex = data.getExtras();
                    if (ex != null) {
                        thumbnailBitmap = ex.getParcelable("data");
                        // Saved to a file whose path is kept so the upload callbacks can delete
                        // it.
                        croppedImagePath = PhotoUtils.saveBitmap(thumbnailBitmap);

                        onUploadImg(thumbnailBitmap);
                    }

                    break;
                }
            }
        } else {
            // some error happen.
            YiLog.getInstance().i("request result error");
        }
    }

    /**
     * Only toggles the enabled and greyed styles; texts and images are reloaded by refreshUserInfo
     * on resume, not here.
     */
    private class LoginStateReceiver extends BroadcastReceiver {

        @Override

        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROAD_LOGIN")) {//登录成功

                showLoggedInState();

            } else if (intent.getAction().equals("BROAD_LAYOUT")) {//未登录

                showLoggedOutState();

            }

        }

    }

}
