/*
 * Lets the signed-in user change their password from three text fields: current, new and
 * confirmation. Pressing save builds a signed request with both passwords as MD5 hex digests. The
 * checks then run, and the request is sent only if all of them pass. A response with error 1 shows
 * a toast and closes the screen. Other codes show the ErrorMessages text, and transport failures
 * show the no-network dialog.
 */
package cn.garrora.zq.ui.mine.setting.account;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.Md5Utils;
import cn.garrora.util.RequestSigner;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends CustomTitleActivity{
    private EditText currentPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modifypwd);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message message) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.modifyPwd);
        setTitleBarLeftBtnText(getString(R.string.back));
        setTitleBarRightBtnText(getString(R.string.save));
        ColorStateList csl = getResources().getColorStateList(R.color.bt_title_right_selector);
        getTitleBarRightBtnText().setTextColor(csl);

        currentPwdEdit = (EditText) findViewById(R.id.currentPwdEdit);
        newPwdEdit = (EditText) findViewById(R.id.newPwdEdit);
        confirmPwdEdit = (EditText) findViewById(R.id.confirmNewPwd);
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
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        final UserAccount mUserAccount = UserAccount.getCurrent(ModifyPwdActivity.this);
        final String currentPwd = currentPwdEdit.getText().toString();
        final String newPwd = newPwdEdit.getText().toString();
        String confirmNewPwd = confirmPwdEdit.getText().toString();
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", mUserAccount.getUid());
        // Only MD5 hex digests of the passwords leave the device; the signature computed next
        // covers uid, both digests and pversion.
        params.put("oldpwd", Md5Utils.md5Hex(currentPwd));
        params.put("newpwd", Md5Utils.md5Hex(newPwd));
        params.put("pversion", DeviceInfo.loginType);
        String sign = RequestSigner.sign(ModifyPwdActivity.this, params, true);
        params.put("sign", sign);
        // Checks run in this order, and only the first one that fails is reported: empty current
        // password, empty new password, new and confirmation differ, current shorter than 6, new
        // shorter than 6, new longer than 32. For example, new "abc" with confirmation "abd"
        // reports the mismatch, not the short length.
        if(TextUtils.isEmpty(currentPwd)){
            showMsgDialog(getString(R.string.tip), getString(R.string.notnull_currentPwd),getString(R.string.str_ok));
        }else if(TextUtils.isEmpty(newPwd)){
            showMsgDialog(getString(R.string.tip), getString(R.string.notnull_newPwd),getString(R.string.str_ok));
        }else if(!newPwd.equals(confirmNewPwd)){
            showMsgDialog(getString(R.string.tip), getString(R.string.password_do_not_match),getString(R.string.str_ok));
        }else if(currentPwd.length() < 6){
            showMsgDialog(getString(R.string.tip), getString(R.string.current_password_less_six),getString(R.string.str_ok));
        }else if(newPwd.length() < 6){
            showMsgDialog(getString(R.string.tip), getString(R.string.confirm_new_pd_less_six),getString(R.string.str_ok));
        }else if(newPwd.length() >= 6 && newPwd.length() <= 32){
            fh.get("http://server.example/hs_zqserver/user/updateuserpwd.jsp", params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    if(o != null){
                        try {
                            JSONObject jsonObj = new JSONObject(o.toString());
                            int error = jsonObj.getInt("error");
                            // Success only closes the screen; no stored account data is changed
                            // here.
                            if(error == 1){
                                showToast(getString(R.string.modify_pw_success));
                                finish();
                            }else{
                                showMsgDialog(getString(R.string.tip), ErrorMessages.getErrorMessage(error),getString(R.string.str_ok));
                            }
                        } catch (JSONException e) {
                            // An unparsable response is only logged, so the user sees no message
                            // and stays on the screen.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Any transport failure reported by FinalHttp shows the no-network dialog.
                    showMsgDialog(getString(R.string.tip), getString(R.string.no_network),getString(R.string.str_ok));
                }
            });

        }else{
            showMsgDialog(getString(R.string.tip), getString(R.string.password_length_error),getString(R.string.str_ok));
        }
    }
}
