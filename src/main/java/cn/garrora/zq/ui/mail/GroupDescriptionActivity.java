/*
 * Hosts one text screen with three modes chosen in initViews: writing the description that
 * finishes group creation, editing an existing group's brief, or writing a report about a user.
 * The right title button picks its action by comparing the title text with the strings those modes
 * set. Creating a group chains three asynchronous steps: the face image from the intent is
 * decoded, rotated and uploaded; the upload's success requests a location fix; and the location
 * broadcast handled by LocationReceiver sends the create request. Static fields share state with
 * the other creation screens: pendingDescription keeps unsent text across visits, instance points
 * at the live activity, and a successful create clears the sibling screens' cached inputs and
 * finishes those activities. Failures on the create path dismiss the loading dialog and post a
 * handler message that re-enables the submit button.
 */
package cn.garrora.zq.ui.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.BitmapUtils2;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.util.YiImageUtil;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建组第二步
 */
public class GroupDescriptionActivity extends CustomTitleActivity {
    /**
     * Handler message code; processHandlerMessage answers it by re-enabling the right title button
     * that submitNewGroup disables.
     */
    private static final int MSG_ENABLE_RIGHT_BTN = 1;

    /**
     * Set in initViews and cleared in onDestroy only when it still refers to this activity, so a
     * later instance is not nulled by an earlier one's teardown.
     */
    public static GroupDescriptionActivity instance;

    /**
     * Unsent description kept across visits: written when the left title button is pressed, put
     * back into the editor by initViews when non-empty, and reset to null after a group is
     * created.
     */
    public static String pendingDescription;

    private TextView countView;
    private CustomEditText descriptionEdit;
    private int maxLength = 100;// 限制的最大字数
    private GroupBean groupBean;
    private Context context;
    private LocationReceiver receiver;
    /**
     * Time in milliseconds of the last accepted create click; clicks within 1000 ms of it are
     * ignored.
     */
    private long lastClickTime = 0;
    /**
     * Local face image path read from the intent in submitNewGroup; later passed on to the success
     * screen.
     */
    private String facePath;
    /**
     * Key returned by the face upload; stays null until the upload succeeds and is sent as
     * grouppic when the location broadcast arrives.
     */
    private String uploadedPicUrl;

    /**
     * Keeps the description at maxLength characters and shows the count as n/100, coloured red
     * when it reaches 100.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the live text so afterTextChanged can read its length.
            text = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is captured before any deletion so the cursor can be put back after
            // the text is reset.
            selectionStart = descriptionEdit.getSelectionStart();
            selectionEnd = descriptionEdit.getSelectionEnd();
            countView.setText(String.valueOf(text.length()));
            // When the length passes the limit, the text from just before the cursor to the
            // selection end is removed; e.g. 101 characters with the cursor at 101 deletes the
            // range 100 to 101, leaving 100. setText runs this watcher again, and with the length
            // back at the limit that pass deletes nothing.
            if (text.length() > maxLength) {
                s.delete(selectionStart - 1, selectionEnd);
                selectionEnd = descriptionEdit.getSelectionEnd();
                int tempSelection = selectionEnd;
                descriptionEdit.setText(s);
                // setText moves the cursor, so the position read after the deletion is restored.
                descriptionEdit.setSelection(tempSelection);
            }
            // Both branches show the count against 100; only the colour differs.
            if (text.length() == 100) {
                countView.setTextColor(getResources().getColor(R.color.text_red));
                countView.setText(String.valueOf(text.length()) + "/100");
            } else {
                countView.setTextColor(getResources().getColor(R.color.text_black4));
                countView.setText(String.valueOf(text.length()) + "/100");
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before the base onCreate runs, so any view lookups made during it find
        // this layout's views.
        setContentView(R.layout.activity_groupdescription);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        if (GroupDescriptionActivity.instance == this) {
            GroupDescriptionActivity.instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void processHandlerMessage(Message msg) {
        // Only MSG_ENABLE_RIGHT_BTN is handled; other codes are ignored.
        switch (msg.what) {
            case MSG_ENABLE_RIGHT_BTN:
                enabledTitleBarRightBtn(true);
                break;
        }
    }

    @Override
    protected void initViews() {
        // Mode setup: the defaults describe creation, a groupbean extra switches to editing, and a
        // report extra then overrides to reporting, so with both extras the report title wins and
        // the right button follows whichever title is left.
        GroupDescriptionActivity.instance = this;
        context = this;
        setTitleBarLeftBtnText(getString(R.string.back2));
        hideTitleBarLeftBtnImg();
        // Null when creating a group; present when the caller passes a group to edit.
        groupBean = (GroupBean) getIntent().getSerializableExtra("groupbean");
        setTitle(R.string.mail_groupdescription);
        setTitleBarRightBtnText(getResources().getString(R.string.mail_submit));

        descriptionEdit = (CustomEditText) findViewById(R.id.group_description_edittext);
        countView = (TextView) findViewById(R.id.group_description_count);
        descriptionEdit.addTextChangedListener(textWatcher);
        popupKeyBoard(descriptionEdit);
        // Restores text from an earlier visit; in edit mode the group's brief set below replaces
        // it.
        if (!TextUtils.isEmpty(pendingDescription)) {
            descriptionEdit.setText(pendingDescription);
        }
        if (groupBean != null) {
            // 修改已有组的描述
            setTitleBarLeftBtnText(getResources().getString(R.string.back));
            setTitle(R.string.mail_groupdescription_modify);
            showTitleBarLeftBtnImg();
            setTitleBarRightBtnText(getString(R.string.complete));
            descriptionEdit.setText(groupBean.getBrief());
        }
        // The extra holds the reported user's id, later sent as subuid.
        if (getIntent().hasExtra("report")) {// 举报要求输入内容
            setTitle(R.string.mail_report_people);
            setTitleBarLeftBtnText(getString(R.string.back));
            descriptionEdit.setHint(getString(R.string.mail_report_hint_text));
            showTitleBarLeftBtnImg();
            maxLength = 100;
        }
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void installListeners() {
        // The receiver is registered here and released in uninstallListeners; the two must stay
        // paired, because unregistering a receiver that was never registered throws.
        receiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROAD_LBS_UPDATE");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void uninstallListeners() {
        unregisterReceiver(receiver);
    }

    @Override
    public void onTitleBarLeftBtnClick(View v) {
        super.onTitleBarLeftBtnClick(v);
        // Saves the current text, untrimmed, so reopening this screen restores it.
        pendingDescription = descriptionEdit.getText().toString();
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        // The trimmed text is what gets checked and sent in the edit and report modes; the create
        // request reads the editor again, untrimmed.
        String descriptionTxt = descriptionEdit.getText().toString().trim();
        if (getTitleText().equals(getString(R.string.mail_groupdescription))) {
            long currentTime = System.currentTimeMillis();
            // Debounce: clicks at 5000 and 5600 ms run submit once. A click that only shows the
            // empty-text toast still sets lastClickTime and starts the one-second window.
            if (currentTime - lastClickTime < 1000) {
                // 此处实现延迟防止点击过快
            } else {
                lastClickTime = currentTime;
                if (!TextUtils.isEmpty(descriptionTxt)) {
                    submitNewGroup();
                } else {
                    showToast(R.string.mail_group_dec_none);
                }
            }
        }
        else if(getTitleText().equals(getString(R.string.mail_groupdescription_modify))){
            // An unchanged brief closes the screen without sending a request.
            if (descriptionTxt.equals(groupBean.getBrief())) {
                finish();
            } else {
                requestUpdateGroup(groupBean.getGroupId(), groupBean.getName(), descriptionTxt, groupBean.getFaceurl());
            }
        }
        else if(getTitleText().equals(getString(R.string.mail_report_people))){
            if(!TextUtils.isEmpty(descriptionTxt)){
                // The report is sent with no image and report type 0.
                requestReport(getIntent().getStringExtra("report"), descriptionTxt, "", "0");
            }
            else{
                showToast(R.string.mail_report_none_text);
            }
        }
    }

    /**
     * Completes creation once the location fix requested by the upload callback arrives; it acts
     * only on broadcasts tagged MAIL_ADD_GROUP, so fixes requested for other features are ignored.
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
                // 获取本次请求的类型
                ZqFeature feature = (ZqFeature) intent.getSerializableExtra("TYPE");
                if (feature == ZqFeature.MAIL_ADD_GROUP) {
                    // 获取位置信息
                    if (!intent.hasExtra("ERROR")) {

                        LocationBean location = (LocationBean) intent
                                .getSerializableExtra("LOCATION");
                        // 获取用户
                        UserAccount user = UserAccount.getCurrent(GroupDescriptionActivity.this);
                        String publicOpen = getIntent().getStringExtra("grouptype");
                        double latitude = location.getLatitude();// 纬度
                        double longitude = location.getLongitude();// 经度
                        // The member limit type is always sent as 2.
                        String maxtype = "2";
                        String address = location.getAddress();// 地址
                        String groupname = getIntent().getStringExtra("groupname");
                        // The group name and public flag come from this activity's intent, and
                        // uploadedPicUrl holds the key saved by the upload's onSuccess.
                        requestCreateGroup(user.getUid(), groupname, descriptionEdit.getText().toString(), publicOpen, maxtype, latitude + "", longitude + "", address, uploadedPicUrl, DeviceInfo.loginType);
                    } else {
                        LoadingDialog.getInstance().dismiss();
                        getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
                        showToast(getResources().getString(R.string.open_location_permission));
                    }
                }
            }
        }
    }

    private void submitNewGroup() {
        // The button stays disabled until a failure path, or Back on the loading dialog, posts
        // MSG_ENABLE_RIGHT_BTN; on success the activity finishes instead.
        enabledTitleBarRightBtn(false);
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.showLoading(this);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
                }
                // Returning false lets the dialog go on handling the key as usual.
                return false;
            }
        });
        facePath = getIntent().getStringExtra("groupfacepath");
        // A null result means the file's size could not be read, and creation fails before any
        // upload.
        int[] isBitmapNormal = YiImageUtil.getImageWidhtHeightFromFilePath(facePath);
        if(isBitmapNormal != null) {
            Bitmap photo;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The sample size is picked from the second entry of the size array: 2500 gives 3,
            // 1500 gives 2, and 1000 or less gives 1, so large photos decode smaller.
            if (isBitmapNormal[1] > 2000) {
                opts.inSampleSize = 3;
            } else if (isBitmapNormal[1] > 1000) {
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = 1;
            }
            photo = BitmapFactory.decodeFile(facePath, opts);
            // The decoded bitmap is turned by its EXIF rotation so the uploaded face is upright.
            int degree = BitmapUtils2.readExifRotation(new File(facePath).getAbsolutePath());
            Bitmap correctBitmap = BitmapUtils2.rotateBitmap(degree, photo);
            // A null bitmap, from a failed decode or rotation, ends the attempt with the error
            // dialog.
            if (correctBitmap != null) {
                OssStorage.getInstance(this).uploadBitmap(correctBitmap, new SaveCallback() {
                    @Override
                    public void onProgress(String key, int current, int total) {

                    }

                    @Override
                    public void onFailure(String key, OSSException error) {
                        LoadingDialog.getInstance().dismiss();
                        getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
                        showMsgDialog(R.string.create_group_error);
                        // The local face file is deleted after an upload failure as well as after
                        // a success.
                        PhotoUtils.deleteFile(facePath);
                    }

                    @Override
                    public void onSuccess(String key) {
                        // The upload key becomes the group picture; creation continues in
                        // LocationReceiver once the location fix is broadcast.
                        uploadedPicUrl = key;
                        ((ZQApplication) getApplication())
                                .requestLocation(ZqFeature.MAIL_ADD_GROUP);
                        PhotoUtils.deleteFile(facePath);
                    }
                });
            }
            else{
                LoadingDialog.getInstance().dismiss();
                getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
                showMsgDialog(R.string.create_group_error);
            }
        }
        else{
            LoadingDialog.getInstance().dismiss();
            getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
            showMsgDialog(R.string.create_group_error);
        }
    }

    // 第一个参数是用户ID，第二个参数是组名称（中文），第三个参数为描述，第四个是是否公开,
    // 第五个参数是最大用户数,
    // 第六个参数是纬度，第七个参数是经度，第八个参数是地址（中文）,第九个参数是组头像地址,第十个参数是移动端版本区分
    private void requestCreateGroup(String uid, String groupname, String description,
                                    String publicOpen, String maxtype, String lat, String lng,
                                    String address, String picUrl, String pversion) {
        // Sends the create request as a GET; sign is put after the other fields, from the params
        // as filled so far.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", uid);
        params.put("groupname", groupname);
        params.put("descscription", description);
        params.put("public", publicOpen);
        params.put("maxtype", maxtype);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("location", address);
        params.put("grouppic", picUrl);
        params.put("pversion", pversion);
        params.put("sign", RequestSigner.sign(this, params, true));
        http.get("http://api.example/hs_zqserver/zqgroup/addzqgroup.jsp", params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject obj = new JSONObject(o.toString());
                    // An error value of 1 means success; any other value is turned into a message
                    // by ErrorMessages.
                    int error = obj.getInt("error");
                    if (error == 1) { // 说明请求成功
                        LoadingDialog.getInstance().dismiss();
                        // Clears the cached inputs of the creation steps so the next creation
                        // starts empty, then closes those step screens so Back does not return to
                        // them.
                        pendingDescription = null;
                        GroupNameActivity.cachedGroupName = null;
                        GroupFaceActivity.tempFacePath = null;
                        if(GroupTypeActivity.activeInstance != null){
                            GroupTypeActivity.activeInstance.finish();
                        }
                        if(GroupNameActivity.activeInstance != null){
                            GroupNameActivity.activeInstance.finish();
                        }
                        if(GroupFaceActivity.instance != null){
                            GroupFaceActivity.instance.finish();
                        }
                        // The success screen receives the server's hxgroupid and the local face
                        // path.
                        startActivity(new Intent(context, GoupCreateSucceedActivity.class).putExtra("hxgroupid", obj.getString("hxgroupid")).putExtra("facepath", facePath));
                        finish();

                    } else {// 返回错误码，显示对应的错误描述
                        LoadingDialog.getInstance().dismiss();
                        getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
                        showToast(ErrorMessages.getErrorMessage(error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingDialog.getInstance().dismiss();
                    getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
                    showToast(R.string.no_network);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoadingDialog.getInstance().dismiss();
                getHandler().sendEmptyMessage(MSG_ENABLE_RIGHT_BTN);
                showToast(R.string.no_network);
            }

        });
    }

    /*
    参数：
    uid：用户ID
    id :组ID
    groupname：组名称
    description：组描述
    grouppic：组头像
    pversion :移动端版本区分
    */
    private void requestUpdateGroup(String id, String groupname, String description, String grouppic) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Called with the group's current name and face, so only the description changes.
        params.put("uid", UserAccount.getCurrent(this).getUid());
        params.put("id", id);
        params.put("groupname", groupname);
        params.put("descscription", description);
        params.put("grouppic", grouppic);
        params.put("pversion", DeviceInfo.loginType);
        params.put("sign", RequestSigner.sign(this, params, true));
        LoadingDialog.getInstance().showLoadingWithText(this, "上传中...");
        http.get("http://api.example/hs_zqserver/zqgroup/updatezqgroup.jsp", params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    int error = jsonObject.getInt("error");
                    if (error == 1) {
                        LoadingDialog.getInstance().dismiss();
                        showToast(getString(R.string.mail_group_data_modify_succeed));
                        // 根据id在本地改动相应组的描述
                        FinalDb db = FinalDb.create(GroupDescriptionActivity.this);
                        String sql = String.format("owner = \"%s\" and groupId = \"%s\"",
                                UserAccount.getCurrent(GroupDescriptionActivity.this).getUid(),
                                groupBean.getGroupId());
                        List<GroupBean> groupList = db.findAllByWhere(GroupBean.class, sql);
                        if (groupList.size() > 0) {
                            groupBean.setBrief(description);
                            db.update(groupBean);
                        }
                        groupBean.setBrief(description);
                        Intent intent = new Intent();
                        intent.putExtra("bean", groupBean);
                        GroupFragment.needRefresh = true;
                        // Result code 3 with the edited bean under "bean" reports the change to
                        // the caller, and needRefresh marks the group list for reloading.
                        setResult(3, intent);
                        finish();
                    } else {
                        LoadingDialog.getInstance().dismiss();
                        showToast(ErrorMessages.getErrorMessage(error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingDialog.getInstance().dismiss();
                    showToast(getString(R.string.no_network));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoadingDialog.getInstance().dismiss();
                showToast(getString(R.string.no_network));
            }
        });
    }

    /**
     * Files a report about the user in reportId; imgCount is sent as pic and _type as type.
     */
    private void requestReport(String reportId, String description, String imgCount, String _type){
		/*
		参数：
		uid：用户ID
		subuid：被举报者的ID
		content：举报内容
		pic：举报的图片
		type：举报类型
		pversion:移动端版本区分
		*/
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", UserAccount.getCurrent(this).getUid());
        params.put("subuid", reportId);
        params.put("content", description);
        params.put("pic", imgCount);
        params.put("type", _type);
        params.put("pversion", DeviceInfo.loginType);
        params.put("sign", RequestSigner.sign(this, params, true));
        http.get("http://api.example/hs_zqserver/zqreport/addzqreport.jsp", params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    int error = jsonObject.getInt("error");
                    if (error == 1) {
                        // Success closes the screen; a server error shows a dialog and keeps the
                        // text for another try.
                        showToast(getString(R.string.mail_report_people_succeed));
                        finish();
                    } else {
                        showMsgDialog(ErrorMessages.getErrorMessage(error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.no_network));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure leaves the screen open with the text intact.
                showToast(getString(R.string.no_network));
            }
        });
    }
}
