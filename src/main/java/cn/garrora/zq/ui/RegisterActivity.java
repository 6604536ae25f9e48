/*
 * Drives a phone-number sign-up screen: the user requests an SMS code, fills in the password
 * fields and submits, and the registration request is then sent either from submitClick or from a
 * location broadcast. A 120-second countdown on the code button is run by a chain of delayed
 * handler messages that read and decrement countdownSeconds. That field is saved with a timestamp
 * on pause and reduced by the elapsed time on resume, so the wait carries over when the screen is
 * left and reopened. The same field gates doRegister, which sends the request only while the
 * countdown is above zero. On success the phone number and password are handed back to the caller
 * as the activity result, and the screen closes.
 */
package cn.garrora.zq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.Md5Utils;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.PhoneUtil;
import cn.garrora.util.RequestSigner;

import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CustomTitleActivity implements
        YiPrefsKeeper.YiPrefsKeepable {

    /**
     * Handler message code for one countdown tick; onPause also uses it to drop pending ticks.
     */
    private static final int COUNTDOWN_WHAT = 2;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText rePwdEdit;
    private CheckBox agreeCheckBox;
    private TextView getVerificationText;

    private LocationBean location;

    /**
     * Seconds left before another code may be requested, where 0 means the button is idle. It is
     * set to 120 on a code request, decremented once per tick, and persisted through save and
     * restore.
     */
    private int countdownSeconds = 0;

    /**
     * Filled only from a LOCATION broadcast for the REGISTER feature; doRegister sends empty
     * strings while these are null.
     */
    private String cityName;
    private String provinceName;

    private LocationReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        setTitle(R.string.register);
        setTitleBarLeftBtnText(getString(R.string.back));

        phoneEdit = (EditText) findViewById(R.id.userNameEdit);
        codeEdit = (EditText) findViewById(R.id.verificationEdit);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        rePwdEdit = (EditText) findViewById(R.id.rePwdEdit);

        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        getVerificationText = (TextView) findViewById(R.id.verificationClickTxt);
        // The filter only caps the length, rejecting characters past the eleventh as they are
        // typed or pasted; it does not restrict input to digits.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(11);
        phoneEdit.setFilters(new InputFilter[] {
            filter
        }); //设置已11位

    }

    @Override
    protected void initDatas() {
        // The receiver is registered here and unregistered in uninstallListeners; the two must
        // stay paired, because unregisterReceiver throws for a receiver that was never registered.
        locationReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_LBS_UPDATE");
        registerReceiver(locationReceiver, intentFilter);

    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {
        unregisterReceiver(locationReceiver);
    }

    @Override
    public void processHandlerMessage(Message msg) {
        // Each tick decrements first, shows the new value and reschedules itself one second later.
        // A count of 3 therefore shows 2, 1 and 0, and the following tick finds 0 and restores the
        // idle, clickable button. Setting countdownSeconds to 0 from elsewhere ends the chain the
        // same way at its next tick.
        switch (msg.what) {
            case COUNTDOWN_WHAT:
                if (countdownSeconds == 0) {
                    getVerificationText
                            .setBackgroundResource(R.drawable.shape_getverification_normal);
                    getVerificationText.setText(getString(
                            R.string.r_getVerification));
                    getVerificationText.setClickable(true);
                } else {
                    countdownSeconds -= 1;
                    getVerificationText
                            .setBackgroundResource(R.drawable.shape_getverification_pressed);
                    getVerificationText.setText(countdownSeconds
                            + getString(R.string.str_second_get));
                    getVerificationText.setClickable(false);
                    getHandler().sendEmptyMessageDelayed(COUNTDOWN_WHAT, 1000);
                }
                break;
        }
    }

    public void verificationClick(View v) {

        // Validation mirrors the first two checks of submitClick: an empty number or one that
        // PhoneUtil rejects shows a dialog and leaves the button clickable.
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            this.showMsgDialog(getString(R.string.tip),
                    getString(R.string.phone_num_null), getString(
                            R.string.str_ok));
            getVerificationText.setClickable(true);
        } else {
            if (PhoneUtil.isPhoneNumber(phoneNum)) {

                getVerificationText
                        .setBackgroundResource(R.drawable.shape_getverification_pressed);
                // The countdown value is set before the request goes out, but no tick is posted
                // until the server answers with error 1, so the visible countdown starts only
                // after success.
                countdownSeconds = 120;
                getVerificationText.setClickable(false);
                final FinalHttp fh = new FinalHttp();

                AjaxParams params = new AjaxParams();
                params.put("mtype", "0");// 发验证码消息
                params.put("phone", phoneEdit.getText()
                        .toString());
                params.put("channel", DeviceInfo.unreadCount); // 渠道
                params.put("version", DeviceInfo.channelId);
                params.put("platfrom", "android");
                params.put("pversion", DeviceInfo.loginType);

                // The signature is computed over the parameters already put, so it must come after
                // every other put and before sign itself is added.
                String sgn = RequestSigner.sign(this, params, false);
                params.put("sign", sgn);
                LoadingDialog.getInstance().showLoadingWithText(this,
                        getResources().getString(R.string.getCode));
                fh.get("http://api.example/app_server/sendmsg.jsp", params, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {
                        YiLog.getInstance().i(current + "/" + count);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object t) {

                        if (t != null) {

                            try {
                                JSONObject regDatas = new JSONObject(t.toString());
                                // An error value of 1 means the code was sent; any other value is
                                // shown through ErrorMessages and undoes the countdown set above.
                                int i = regDatas.getInt("error");
                                if (i != 1) {
                                    showMsgDialog(getString(R.string.tip),
                                            ErrorMessages.getErrorMessage(i),
                                            getString(R.string.str_ok));
                                    getVerificationText.setClickable(true);
                                    countdownSeconds = 0;
                                    getVerificationText
                                            .setBackgroundResource(R.drawable.shape_getverification_normal);
                                    cancelProgressDialog();
                                } else {
                                    // Starts the tick chain; the first tick turns 120 into 119 and
                                    // shows it.
                                    getHandler().sendEmptyMessage(
                                            COUNTDOWN_WHAT);
                                    cancelProgressDialog();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparseable response is routed to onFailure, so the user sees
                                // the no_network message and the button is reset.
                                onFailure(e, 0, e.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        YiLog.getInstance().i("errorNo:" + strMsg);
                        showMsgDialog(getString(R.string.tip),
                                getString(R.string.no_network),
                                getString(R.string.str_ok));
                        countdownSeconds = 0;
                        getVerificationText
                                .setBackgroundResource(R.drawable.shape_getverification_normal);
                        cancelProgressDialog();
                        getVerificationText.setClickable(true);
                    }

                });

            } else {
                this.showMsgDialog(getString(R.string.tip),
                        getString(R.string.phone_num_no_right), getString(
                                R.string.str_ok));
                getVerificationText.setClickable(true);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty phone, phone format, empty
     * code, empty password, mismatched confirmation, password length, unchecked agreement box,
     * then network availability. doRegister is called only when all of them pass.
     */
    public void submitClick(View v) {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            this.showMsgDialog(getString(R.string.tip),
                    getString(R.string.phone_num_null), getString(
                            R.string.str_ok));
        } else {

            if (PhoneUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                if (TextUtils.isEmpty(codeEdit.getText()
                        .toString())) {
                    this.showMsgDialog(getString(R.string.tip),
                            getString(R.string.verification_code_null),
                            getString(R.string.str_ok));
                } else {

                    if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        this.showMsgDialog(getString(R.string.tip),
                                getString(R.string.password_null), getString(
                                        R.string.str_ok));
                    } else if (!pwdEdit.getText().toString()
                            .equals(rePwdEdit.getText().toString())) {
                        this.showMsgDialog(getString(R.string.tip),
                                getString(R.string.password_do_not_match),
                                getString(R.string.str_ok));
                    } else {

                        // Both bounds are inclusive: a 6-character password passes and 5 fails; 32
                        // passes and 33 fails.
                        if (pwdEdit.getText().toString().length() >= 6
                                && pwdEdit.getText().toString().length() <= 32) {
                            if (!agreeCheckBox.isChecked()) {
                                this.showMsgDialog(getString(R.string.tip),
                                        getString(R.string.select_zq_document),
                                        getString(R.string.str_ok));
                            } else {
                                // 进行注册操作
                                if (NetworkUtils.isNetworkAvailable(this)) {
                                    doRegister();
                                } else {
                                    this.showMsgDialog(getString(R.string.tip),
                                            getString(R.string.no_network),
                                            getString(R.string.str_ok));
                                }

                            }
                        } else {
                            this.showMsgDialog(getString(R.string.tip),
                                    getString(R.string.password_length_error),
                                    getString(R.string.str_ok));
                        }
                    }
                }
            } else {
                this.showMsgDialog(getString(R.string.tip),
                        getString(R.string.phone_num_no_right), getString(
                                R.string.str_ok));
            }
        }

    }

    public void getCoordination(View v) {
        startActivity(new Intent(this, CoordinationActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing pending ticks stops the chain while the screen is hidden. The remaining seconds
        // are then written with the current time so that restore can subtract the time spent away.
        getHandler().removeMessages(COUNTDOWN_WHAT);
        YiPrefsKeeper.write(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YiPrefsKeeper.read(this, this);
        // Restarts the chain after restore. With seconds left it resumes the visible countdown,
        // immediately taking one off, and with 0 it resets the button to its idle look.
        getHandler().sendEmptyMessage(COUNTDOWN_WHAT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same timer state when the system may destroy the activity, so a recreated
        // instance reads it back in onResume.
        YiPrefsKeeper.write(this, this);
    }

    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only on broadcasts tagged with ZqFeature.REGISTER that carry no ERROR extra;
            // all others return without effect.
            if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
                ZqFeature zqFeature = (ZqFeature) intent
                        .getSerializableExtra("TYPE");

                if (zqFeature != ZqFeature.REGISTER) {
                    return;
                }

                if (intent.hasExtra("ERROR")) {
                    return;
                }

                location = (LocationBean) intent
                        .getSerializableExtra("LOCATION");

                // City and province are stored before doRegister runs so that they go out as its
                // area and city parameters.
                cityName = location.getCity();
                provinceName = location.getProvince();

                // A valid location update triggers the registration request directly, independent
                // of submitClick.
                doRegister();

            }
        }
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putInt("last_timer", countdownSeconds);
        editor.putLong("last_timer_time", System.currentTimeMillis());
    }

    @Override
    public void restore(SharedPreferences prefs) {
        // Subtracts the whole seconds elapsed since the last save. For example, 90 seconds saved
        // and a resume 30.5 s later gives 90 − 30500/1000 = 90 − 30 = 60. With no saved time the
        // default is now, so nothing is subtracted, and a long absence that would go negative is
        // clamped to 0.
        countdownSeconds = prefs.getInt("last_timer", 0);
        long now = System.currentTimeMillis();
        long lastTime = prefs.getLong("last_timer_time", now);
        countdownSeconds -= (now - lastTime) / 1000;
        if (countdownSeconds < 0)
            countdownSeconds = 0;
    }

    @Override
    public String getPrefsName() {
        // Name of the preferences store holding last_timer and last_timer_time.
        return "register_timer";
    }

    private void doRegister() {
        final FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uname", phoneEdit.getText().toString());
        // The password goes out as an MD5 hex digest, while the result intent below returns the
        // plain text as entered.
        params.put("pwd", Md5Utils.md5Hex(pwdEdit.getText().toString()));
        params.put("smscode", codeEdit.getText().toString());
        params.put("version", DeviceInfo.channelId);
        params.put("platfrom", "android");
        params.put("channel", DeviceInfo.unreadCount);
        params.put("network", DeviceInfo.networkStatus);
        params.put("phoneversion", "android");
        params.put("area", provinceName != null ? provinceName : "");
        params.put("city", cityName != null ? cityName : "");
        params.put("pversion", DeviceInfo.loginType);

        // Signed only after every field, including area and city, has been put.
        String sgn = RequestSigner.sign(this, params, false);
        params.put("sign", sgn);
        LoadingDialog.getInstance().showLoadingWithText(this,
                getResources().getString(R.string.registering));
        // The request is sent only while the code countdown is still running. Once it has reached
        // 0, the progress dialog is closed, the again_get message is shown and nothing is sent.
        if (countdownSeconds > 0) {
            fh.get("http://api.example/app_server/user/userregister.jsp", params,
                    new AjaxCallBack<Object>() {
                        @Override
                        public void onLoading(long count, long current) {
                            YiLog.getInstance().i(current + "/" + count);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(Object t) {
                            YiLog.getInstance().i(t == null ? "null" : t
                                    .toString());
                            if (t != null) {
                                try {
                                    JSONObject regDatas = new JSONObject(t
                                            .toString());
                                    int i = regDatas.getInt("error");
                                    // Error 1 is success: the phone number and plain password go
                                    // back to the caller as RESULT_OK data, and the screen closes.
                                    if (i == 1) {
                                        // 返回到注册成功
                                        Intent intent = new Intent();
                                        intent.putExtra("USERNAME", phoneEdit
                                                .getText()
                                                .toString());
                                        intent.putExtra("PWD", pwdEdit.getText()
                                                .toString());

                                        setResult(RESULT_OK, intent);
                                        showToast(R.string.str_register_sucess);
                                        finish();
                                    } else {
                                        showMsgDialog(
                                                getString(R.string.tip),
                                                ErrorMessages
                                                        .getErrorMessage(i),
                                                getString(R.string.str_ok));

                                        // For error values -13 and -2 the countdown keeps running.
                                        // For any other error it is zeroed, and the running tick
                                        // chain then restores the button text and clickability at
                                        // its next tick.
                                        if (i != -13 && i != -2) {
                                            countdownSeconds = 0;
                                            getVerificationText
                                                    .setBackgroundResource(R.drawable.shape_getverification_normal);
                                        }
                                        cancelProgressDialog();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Parse errors fall through to onFailure, which shows
                                    // no_network and closes the progress dialog.
                                    onFailure(e, 0, e.getMessage());
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            YiLog.getInstance().i("errorNo:" + strMsg);
                            showMsgDialog(getString(R.string.tip),
                                    getString(R.string.no_network),
                                    getString(R.string.str_ok));
                            cancelProgressDialog();
                        }

                    });

        } else {

            this.cancelProgressDialog();
            this.showMsgDialog(getString(R.string.tip),
                    getString(R.string.again_get), getString(
                            R.string.str_ok));

        }

    }
}
