/*
 * Lets the signed-in user submit real-name verification, made up of a name, an ID card number and
 * three cropped photos (front, back and holding the card), and shows the state of an earlier
 * submission. On start, loadAuditInfo fetches the stored record and, depending on its state, fills
 * and locks the form or clears it for resubmission. Tapping a photo slot records it in pickSlot
 * and opens an action sheet to pick or capture a picture. onActivityResult sends the picture
 * through a crop step, and handlePhotoResult stores the cropped bitmap in the slot pickSlot names.
 * onCommitData checks the fields, uploads the three bitmaps on a pool task and asks for
 * confirmation before sending the signed form; a null response deletes the uploaded files.
 */
package cn.garrora.zq.ui.mine.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class RealNameActivity extends CustomTitleActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * Request codes passed to the gallery, camera and crop intents; onActivityResult tells the
     * three results apart by these values.
     */
    public static final int REQUEST_PICK_PHOTO = 1;
    public static final int REQUEST_CAPTURE_PHOTO = 2;
    public static final int REQUEST_CROP_PHOTO = 3;
    /**
     * Slot ids kept in pickSlot between the tap and the crop result; 0 means no slot is pending.
     */
    private static final int FACE_SLOT = 4;
    private static final int BACK_SLOT = 5;
    private static final int HOLDING_SLOT = 6;
    private ImageView faceImg;
    private ImageView backImg;
    private ImageView holdingImg;
    private ImageView faceDeleteImg;
    private ImageView backDeleteImg;
    private ImageView holdingDeleteImg;
    /**
     * Target file for a camera capture, created just before the camera starts; the capture result
     * is found through this field rather than through the returned intent.
     */
    private Uri photoUri;
    /**
     * Cropped image of each slot; null means the slot is empty, and onCommitData refuses to submit
     * while any of the three is null.
     */
    private Bitmap faceBitmap;
    private Bitmap backBitmap;
    private Bitmap holdingBitmap;
    private EditText nameEdit;//真实姓名输入框
    private CustomEditText cardNumEdit; //身份证号输入框
    private Button auditBtn;//提交审核
    private Button inAuditBtn;//审核中
    private Button hadAuditBtn;//已审核通过

    private LinearLayout realNameLayout;
    private LinearLayout emptyLayout;
    private TextView guaranteeTxt;
    /**
     * Set by a photo tap and reset to 0 after a crop result, so handlePhotoResult knows which slot
     * the new image belongs in.
     */
    private int pickSlot = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_realname);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        setTheme(R.style.ActionSheetStyleIOS7);
        setTitle(R.string.realName);
        setTitleBarLeftBtnText(getString(R.string.back));
        faceImg = (ImageView) findViewById(R.id.idCardFaceImg);
        backImg = (ImageView) findViewById(R.id.idCarBackImg);
        holdingImg = (ImageView) findViewById(R.id.holdingIdCardImg);
        faceDeleteImg = (ImageView) findViewById(R.id.faceDeleteImg);
        backDeleteImg = (ImageView) findViewById(R.id.backDeleteImg);
        holdingDeleteImg = (ImageView) findViewById(R.id.holdingDeleteImg);
        nameEdit = (EditText) findViewById(R.id.trueNameEdit); //真实姓名输入框
        cardNumEdit = (CustomEditText) findViewById(R.id.idcardNumEdit);//身份证号输入框
        auditBtn = (Button) findViewById(R.id.auditBtn); //提交审核
        inAuditBtn = (Button) findViewById(R.id.inAuditBtn); //审核中
        hadAuditBtn = (Button) findViewById(R.id.hadAuditBtn); //已审核通过
        realNameLayout = (LinearLayout) findViewById(R.id.realNameLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        guaranteeTxt = (TextView) findViewById(R.id.realNameGuaranteeTxt);

        // Caps input at 18 characters, the longest form the submit pattern accepts and one of the
        // two lengths maskIdCardNumber handles.
        cardNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

        faceImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        holdingImg.setOnClickListener(this);
        faceDeleteImg.setOnClickListener(this);
        backDeleteImg.setOnClickListener(this);
        holdingDeleteImg.setOnClickListener(this);
        guaranteeTxt.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        loadAuditInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void installListeners() {

    }



    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Index 0 and 1 follow the order of the other-button titles in showPhotoSheet: select photo,
     * then take photo.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                PhotoUtils.pickImage(this, REQUEST_PICK_PHOTO);
                break;
            case 1:
                // A fresh cache URI is made for each capture and kept in photoUri for the
                // REQUEST_CAPTURE_PHOTO branch.
                photoUri = PhotoUtils.createCacheImageUri();
                PhotoUtils.captureImage(this, photoUri, REQUEST_CAPTURE_PHOTO);
                break;
        }
    }

    private void showPhotoSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(getString(R.string.select_photo), getString(R.string.take_photo))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onClick(View view) {
        // Image taps record the slot before the sheet opens. Delete taps restore the placeholder,
        // hide the delete icon, make the slot tappable again and drop the bitmap reference without
        // recycling it; they do nothing when the slot holds no live bitmap.
        switch (view.getId()) {
            case R.id.idCardFaceImg:
                pickSlot = FACE_SLOT;
                showPhotoSheet();
                break;
            case R.id.faceDeleteImg:
                if (faceBitmap != null && !faceBitmap.isRecycled()) {
                    faceImg.setImageResource(R.drawable.add_photo);
                    faceDeleteImg.setVisibility(View.GONE);
                    faceImg.setClickable(true);
                    faceBitmap = null;
                }
                break;
            case R.id.idCarBackImg:
                pickSlot = BACK_SLOT;
                showPhotoSheet();
                break;
            case R.id.backDeleteImg:
                if (backBitmap != null && !backBitmap.isRecycled()) {
                    backImg.setImageResource(R.drawable.add_photo);
                    backDeleteImg.setVisibility(View.GONE);
                    backImg.setClickable(true);
                    backBitmap = null;
                }
                break;
            case R.id.holdingIdCardImg:
                pickSlot = HOLDING_SLOT;
                showPhotoSheet();
                break;
            case R.id.holdingDeleteImg:
                if (holdingBitmap != null && !holdingBitmap.isRecycled()) {
                    holdingImg.setImageResource(R.drawable.add_photo);
                    holdingDeleteImg.setVisibility(View.GONE);
                    holdingImg.setClickable(true);
                    holdingBitmap = null;
                }
                break;
            case R.id.realNameGuaranteeTxt:// 实名认证担保
                Intent guaranteeIntent = new Intent(this, RealNameGuaranteeActivity.class);
                startActivity(guaranteeIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored; pickSlot then keeps its value until the next
        // photo tap overwrites it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO: {
                    // The gallery URI is turned into a file path because the crop step takes a
                    // file path, just like the camera branch below.
                    Uri originUri = data.getData();
                    String path = PhotoUtils.getFilePath(this, originUri);

                    PhotoUtils.cropImageFile(this, path, REQUEST_CROP_PHOTO);
                    break;
                }

                case REQUEST_CAPTURE_PHOTO: {
                    String path = PhotoUtils.getFilePath(this, photoUri);

                    PhotoUtils.cropImageFile(this, path, REQUEST_CROP_PHOTO);
                    break;
                }

                case REQUEST_CROP_PHOTO:
                    // After the cropped image is placed, pickSlot goes back to 0, so a crop result
                    // with no pending slot changes nothing.
                    if (resultCode == RESULT_OK)
                        handlePhotoResult("", requestCode, data);
                    pickSlot = 0;
                    break;
            }
        }
    }

    protected void handlePhotoResult(String path, int requestCode, Intent data) {
        // The cropped image is read from the "data" extra as a Bitmap. Without extras, nothing
        // changes. A filled slot stops being clickable until its delete icon is used.
        Bundle extras = data.getExtras();
        if (extras != null) {
            if (pickSlot == FACE_SLOT) {
                faceBitmap = extras.getParcelable("data");
                faceImg.setImageBitmap(faceBitmap);
                faceDeleteImg.setVisibility(View.VISIBLE);
                faceImg.setClickable(false);
            } else if (pickSlot == BACK_SLOT) {
                backBitmap = extras.getParcelable("data");
                backImg.setImageBitmap(backBitmap);
                backDeleteImg.setVisibility(View.VISIBLE);
                backImg.setClickable(false);
            } else if (pickSlot == HOLDING_SLOT) {
                holdingBitmap = extras.getParcelable("data");
                holdingImg.setImageBitmap(holdingBitmap);
                holdingDeleteImg.setVisibility(View.VISIBLE);
                holdingImg.setClickable(false);
            }
        }
    }

    /**
     * 提交审核
     */
    public void onCommitData(View view) {
        // The name is trimmed, but the card number is used exactly as typed.
        final String name = nameEdit.getText().toString().trim();
        final String cardNum = cardNumEdit.getText().toString();
        // The checks run in a fixed order: front, back, holding photo, name, card number. Only the
        // first missing item is reported.
        if (faceBitmap == null) {
            showMsgDialog(R.string.idcardFaceNotNull);
        } else if (backBitmap == null) {
            showMsgDialog(R.string.idcardBackNotNull);
        } else if (holdingBitmap == null) {
            showMsgDialog(R.string.idcardHoldNotNull);
        } else if (TextUtils.isEmpty(name)) {
            showMsgDialog(R.string.notnull_name);
        } else if (TextUtils.isEmpty(cardNum)) {
            showMsgDialog(R.string.notnull_cardId);
        } else {
            // The uploads run inside the task's get on the pool. The three bitmaps are uploaded
            // one after another, and the returned strings are kept for the form and for cleanup.
            YiTaskItem task = new YiTaskItem(new YiTaskListener() {
                @Override
                public void get() {
                    super.get();
                    UserAccount account = UserAccount.getCurrent(RealNameActivity.this);
                    final String faceUrl = OssStorage.getInstance(RealNameActivity.this).uploadBitmap(faceBitmap);

                    final String backUrl = OssStorage.getInstance(RealNameActivity.this).uploadBitmap(backBitmap);

                    final String holdingUrl = OssStorage.getInstance(RealNameActivity.this).uploadBitmap(holdingBitmap);

                    final FinalHttp http = new FinalHttp();
                    final AjaxParams params = new AjaxParams();
                    params.put("uid", account.getUid());
                    params.put("uname", name);

                    try {
                        // The card number is sent encrypted with DesCipher. If encryption throws,
                        // the parameter is left out and the request goes on without it.
                        params.put("cardnumber", DesCipher.encrypt(cardNum));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    params.put("pica", faceUrl);
                    params.put("picb", backUrl);
                    params.put("picc", holdingUrl);
                    params.put("pversion", DeviceInfo.loginType);
                    // The signature is computed from the parameters put so far and added last, so
                    // any parameter put after this line is not part of what was signed.
                    String sign = RequestSigner.sign(RealNameActivity.this, params, true);
                    params.put("sign", sign);

                    if (!TextUtils.isEmpty(cardNum)) {
                        // The number must be 15 digits, or 17 digits followed by a digit or X/x.
                        // For example, "12345678901234567X" matches the second form, while 16
                        // digits match neither. This check runs after the uploads have finished.
                        if (!Pattern.compile("(\\d{14}[0-9])|(\\d{17}[0-9xX])").matcher(cardNum).matches()) {
                            showMsgDialog(getString(R.string.card_code_error));
                        } else {
                            // Only the confirm button sends the request; the decline listener
                            // below does nothing.
                            showMsgDialog(getString(R.string.tip), getString(R.string.is_commit),
                                    getString(R.string.is), getString(R.string.not), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {
                                                @Override
                                                public Object getObject() {
                                                    // A blocking GET run on the pool thread; its return
                                                    // value is passed to update.
                                                    return http.getSync("http://server.example/app/checkuserinfo/addcheckuserinfo.jsp", params);
                                                }

                                                @Override
                                                public <T> void update(T result) {
                                                    if (result != null) {
                                                        try {
                                                            JSONObject object = new JSONObject(result.toString());
                                                            int error = object.getInt("error");
                                                            // Code 1 shows a success toast and closes the page.
                                                            // Code -17 closes the page without a toast. Any
                                                            // other code is turned into text by ErrorMessages
                                                            // and shown in a dialog.
                                                            if (error == 1) { //提交成功
                                                                showToast(getString(R.string.commit_success));
                                                                RealNameActivity.this.finish();
                                                            } else if (error == -17) {
                                                                RealNameActivity.this.finish();
                                                            } else {
                                                                showMsgDialog(ErrorMessages.getErrorMessage(error));
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {//删除上传的图片
                                                        if (!TextUtils.isEmpty(faceUrl)) {
                                                            OssStorage.getInstance(RealNameActivity.this).delete(faceUrl);
                                                        }

                                                        if (!TextUtils.isEmpty(backUrl)) {
                                                            OssStorage.getInstance(RealNameActivity.this).delete(backUrl);
                                                        }

                                                        if (!TextUtils.isEmpty(holdingUrl)) {
                                                            OssStorage.getInstance(RealNameActivity.this).delete(holdingUrl);
                                                        }
                                                        showMsgDialog(getString(R.string.no_network));
                                                    }
                                                }
                                            }));
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                        }
                    }

                }
            });
            YiTaskPool.getInstance().execute(task);
        }
    }

    /**
     * 禁用输入框
     */
    public void disableInputs() {
        // Used for states 0 and 1 to lock the form. The delete icons are not touched here.
        nameEdit.setEnabled(false); //真实姓名输入框
        cardNumEdit.setEnabled(false); //身份证号输入框
        faceImg.setClickable(false);
        backImg.setClickable(false);
        holdingImg.setClickable(false);
    }

    /**
     * 开启输入框
     */
    public void enableInputs() {
        nameEdit.setEnabled(true); //真实姓名输入框
        cardNumEdit.setEnabled(true); //身份证号输入框
        faceImg.setClickable(true);
        backImg.setClickable(true);
        holdingImg.setClickable(true);
    }

    /**
     * 隐藏身份证中间数字
     */
    public void maskIdCardNumber() {
        // Keeps the first 6 and the last 4 (18 characters) or 3 (15 characters) and stars the
        // middle digits. For example, "123456789012345678" becomes "123456********5678", and
        // "123456789012345" becomes "123456******345". The second check reads the original local
        // string, so at most one branch runs.
        String cardNum = cardNumEdit.getText().toString();
        if (cardNum.length() == 18) {
            String startNum = cardNum.substring(0, 6);
            String centerNum = cardNum.substring(6, 14);
            String endNum = cardNum.substring(14, cardNum.length());
            cardNumEdit.setText(startNum + centerNum.replaceAll("\\d", "*") + endNum);
        }

        if (cardNum.length() == 15) {
            String startNum = cardNum.substring(0, 6);
            String centerNum = cardNum.substring(6, 12);
            String endNum = cardNum.substring(12, cardNum.length());
            cardNumEdit.setText(startNum + centerNum.replaceAll("\\d", "*") + endNum);
        }
    }

    /**
     * 重新加载数据
     */
    public void loadData(View view) {
        // Retry from the empty layout. The form is shown again before the response arrives, and a
        // new failure in loadAuditInfo hides it again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadAuditInfo();
            realNameLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            showToast(getString(R.string.no_network));
        }
    }

    /**
     * 获取用户实名认证信息
     */
    public void loadAuditInfo() {
        // Sends an asynchronous GET carrying uid, pversion and the signature. The callback fills
        // the form and picks the visible button according to the returned state.
        final UserAccount account = UserAccount.getCurrent(this);
        final FinalHttp http = new FinalHttp();
        final AjaxParams params = new AjaxParams();
        params.put("uid", account.getUid());
        params.put("pversion", DeviceInfo.loginType);
        String sign = RequestSigner.sign(this, params, true);
        params.put("sign", sign);
        http.get("http://server.example/app/checkuserinfo/getcheckuserinfo.jsp", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                try {
                    if (o != null) {
                        JSONObject result = new JSONObject(o.toString());
                        int error = result.getInt("error");
                        if (error == 1) { //获取数据成功
                            // Only the first entry of checkUserInfo is used. A missing key throws
                            // JSONException, which is caught below, so some fields may already be
                            // set when parsing stops.
                            JSONObject object = result.getJSONArray("checkUserInfo").getJSONObject(0);
                            String name = object.getString("uname");
                            String cardnumber = object.getString("cardnumber");
                            String pica = object.getString("pica");
                            String picb = object.getString("picb");
                            String picc = object.getString("picc");
                            String state = object.getString("state");//state：状态 0=>正在审核 1=>审核通过 2=>未过审（需要重新提交）
                            nameEdit.setText(name);
                            try {
                                // The number is decrypted before any masking, so maskIdCardNumber
                                // works on the plain digits. If decryption throws, the field keeps
                                // its previous text.
                                cardNumEdit.setText(DesCipher.decrypt(cardnumber));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stored photos are shown through ImageLoader using URLs built by
                            // OssStorage. The slot bitmaps stay null, so these slots still count
                            // as empty for onCommitData.
                            if (state.equals("0") || state.equals("1")) { //显示图片
                                if (!TextUtils.isEmpty(pica)) {
                                    ImageLoader.getInstance().displayImage(OssStorage.getInstance(RealNameActivity.this).getAvatarUrl(pica), faceImg);
                                }
                                if (!TextUtils.isEmpty(picb)) {
                                    ImageLoader.getInstance().displayImage(OssStorage.getInstance(RealNameActivity.this).getAvatarUrl(picb), backImg);
                                }
                                if (!TextUtils.isEmpty(picc)) {
                                    ImageLoader.getInstance().displayImage(OssStorage.getInstance(RealNameActivity.this).getAvatarUrl(picc), holdingImg);
                                }
                            }
                            // State 0 (under review) and state 1 (passed) both mask the number and
                            // lock the form. They differ only in which status button is shown.
                            if (state.equals("0")) { //显示按钮 审核中（不能修改）
                                maskIdCardNumber();
                                disableInputs();
                                inAuditBtn.setVisibility(View.VISIBLE);
                                auditBtn.setVisibility(View.GONE);
                                hadAuditBtn.setVisibility(View.GONE);
                            }
                            if (state.equals("1")) { //通过 已审核通过
                                maskIdCardNumber();
                                disableInputs();
                                hadAuditBtn.setVisibility(View.VISIBLE);
                                auditBtn.setVisibility(View.GONE);
                                inAuditBtn.setVisibility(View.GONE);
                            }
                            // State 2 clears the name and number. Inputs are enabled and the
                            // submit button is shown only after the user confirms the dialog. A
                            // state other than 0, 1 or 2 changes no buttons.
                            if (state.equals("2")) { //没有通过
                                nameEdit.setText("");
                                cardNumEdit.setText("");
                                showMsgDialog(getString(R.string.not_pass_audit), getString(R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        enableInputs();
                                        auditBtn.setVisibility(View.VISIBLE);
                                        inAuditBtn.setVisibility(View.GONE);
                                        hadAuditBtn.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } else {
                            showMsgDialog(ErrorMessages.getErrorMessage(error));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed request swaps the form for the empty layout, whose retry calls
                // loadData.
                realNameLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void uninstallListeners() {
        // Recycles and clears any slot bitmap still held. This is the only place the bitmaps are
        // recycled; the delete taps only clear the reference.
        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            faceBitmap.recycle();
            faceBitmap = null;
        }
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
        if (holdingBitmap != null && !holdingBitmap.isRecycled()) {
            holdingBitmap.recycle();
            holdingBitmap = null;
        }
    }
}
