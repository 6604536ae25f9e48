/*
 * Edits the user's phone number and whether it is shown publicly, in the same way as the address
 * screen. initDatas loads both values from the account's JSON info, and the back key or left title
 * button calls save. save sends a signed GET to the update endpoint only when the number or switch
 * differs from the loaded values. On success it merges them into the stored JSON, persists it and
 * finishes. Unlike the address screen, the number is neither trimmed nor re-aligned while typing.
 */
package cn.garrora.zq.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import com.dalvitec.support.widget.CheckSwitchButton;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfilePhoneActivity extends CustomTitleActivity {

    private CustomEditText phoneEdit;
    private CheckSwitchButton phoneSwitch;
    /**
     * Defaults let isChanged compare even if the account JSON fails to parse; "1" in isOpenPhone
     * means shown.
     */
    private String originalPhone = "";
    private String isOpenPhone = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.me_phone);
        setTitleBarLeftBtnText(getString(R.string.back));
        phoneEdit = (CustomEditText) findViewById(R.id.phoneEdit);
        phoneSwitch = (CheckSwitchButton) findViewById(R.id.phoneCheck);
        // Alignment is fixed to the right here and nothing changes it later.
        phoneEdit.setGravity(Gravity.RIGHT);
        // Caps input at 15 characters; longer pastes are cut by the filter.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    protected void initDatas() {
        UserAccount account = UserAccount.getCurrent(this);
        JSONObject json = null;
        try {
            json = new JSONObject(account.getJsonInfo());
            originalPhone = json.optString("phone", "");
            isOpenPhone = json.optString("isopenphone", "0");
            phoneEdit.setText(originalPhone);
            // Places the cursor after the loaded number so typing continues at its end.
            phoneEdit.setSelection(phoneEdit.getText().length());
            if (isOpenPhone.equals("1")) {
                phoneSwitch.setChecked(true);
            } else {
                phoneSwitch.setChecked(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isChanged() {
        boolean isChanged = false;
        boolean openPhone = false;
        if (isOpenPhone.equals("1")) {
            openPhone = true;
        }
        isChanged = (phoneSwitch.isChecked() != openPhone);
        // Compared untrimmed: "123" against "123 " counts as a change.
        if (!originalPhone.equals(phoneEdit.getText().toString())) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * The activity finishes when the request succeeds, returns an error code or fails, or straight
     * away when nothing changed.
     */
    public void save() {
        if (isChanged()) {
            final String phone = phoneEdit.getText().toString();
            final UserAccount account = UserAccount.getCurrent(MyProfilePhoneActivity.this);
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("uid", account.getUid());
            params.put("phone", phone);
            if (phoneSwitch.isChecked()) {
                params.put("isopenphone", "1");
            } else {
                params.put("isopenphone", "0");
            }
            // Signed last, over the params already put.
            params.put("sign", RequestSigner.sign(MyProfilePhoneActivity.this, params, true));
            finalHttp.get("http://app.example/server/user/updatemyinfo.jsp", params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        // A null reply or one that fails to parse reaches no finish call, so the
                        // screen stays open.
                        if (t != null) {
                            JSONObject json = new JSONObject(t.toString());
                            int error = json.getInt("error");
                            if (error == 1) {  // 成功
                                String jsonStr = account.getJsonInfo();
                                JSONObject jo = new JSONObject(jsonStr);
                                // Merged into the existing JSON so other fields survive; the flag
                                // again comes from the switch at reply time.
                                jo.put("phone", phone);
                                if (phoneSwitch.isChecked()) {
                                    jo.put("isopenphone", "1");
                                } else {
                                    jo.put("isopenphone", "0");
                                }
                                account.setJsonInfo(jo.toString());
                                account.persist(MyProfilePhoneActivity.this);
                                MyProfilePhoneActivity.this.finish();
                            } else {
                                // Other codes show their message and close without touching the
                                // stored info.
                                showToast(ErrorMessages.getErrorMessage(error));
                                MyProfilePhoneActivity.this.finish();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Any network failure shows the same message and closes, discarding the edit.
                    showToast(getString(R.string.no_network));
                    MyProfilePhoneActivity.this.finish();
                }
            });
        } else {
            MyProfilePhoneActivity.this.finish();
        }
    }

    @Override
    public void onTitleBarLeftBtnClick(View leftBtn) {
        save();

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // The first back press goes to save, which finishes the activity itself; held-key repeats
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            save();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the field stays null if the view was never found.
        if (phoneSwitch != null) {
            phoneSwitch.release();
        }
    }
}
