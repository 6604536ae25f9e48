/*
 * Edits the user's address and whether it is shown publicly. initDatas reads both values from the
 * account's JSON info, fills the text field and switch, and keeps the originals. Leaving the
 * screen by the back key or the left title button calls save, which compares the current values
 * with those originals. An unchanged form just finishes; a changed one is sent as a signed GET to
 * the update endpoint, and on success the values are merged into the stored JSON and persisted.
 * Every outcome of the request then finishes the activity, so the screen stays open until the
 * reply or failure arrives.
 */
package cn.garrora.zq.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class MyProfileAddressActivity extends CustomTitleActivity {

    private CustomEditText addressEdit;
    private CheckSwitchButton addressSwitch;
    /**
     * Address as loaded in initDatas and the baseline isChanged compares against.
     */
    private String originalAddress;
    /**
     * Flag as loaded in initDatas; the string "1" means shown, anything else counts as hidden.
     */
    private String isOpenAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address);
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
        setTitle(R.string.me_address);
        setTitleBarLeftBtnText(getString(R.string.back));

        addressEdit = (CustomEditText) findViewById(R.id.addressEdit);
        addressSwitch = (CheckSwitchButton) findViewById(R.id.addressCheck);
        addressEdit.addTextChangedListener(addressWatcher);

    }

    @Override
    public void processHandlerMessage(Message msg) {

    }
    /**
     * Any edit puts the text on the left; the posted check in initDatas puts a single line on the
     * right.
     */
    TextWatcher addressWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            addressEdit.setGravity(Gravity.LEFT);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * True when the switch or the trimmed text differs from what was loaded. Example: stored flag
     * "1" with the switch now off gives true; stored "abc" and typed "abc  " gives false, because
     * trailing spaces are trimmed.
     */
    private boolean isChanged() {
        boolean isChanged = false;
        boolean openAddress = false;
        if (isOpenAddress.equals("1")) {
            openAddress = true;
        }
        isChanged = (addressSwitch.isChecked() != openAddress);
        if (!originalAddress.equals(addressEdit.getText().toString().trim())) {
            isChanged = true;
        }
        return isChanged;
    }

    public void save() {
        if (isChanged()) {
            final UserAccount account = UserAccount.getCurrent(MyProfileAddressActivity.this);
            // Trimmed as in isChanged, so the stored text matches what was compared.
            final String address = addressEdit.getText().toString().trim();
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("uid", account.getUid());
            params.put("address", address);
            if (addressSwitch.isChecked()) {
                params.put("isopenaddress", "1");
            } else {
                params.put("isopenaddress", "0");
            }
            // The signature is computed from the params as they stand, so it is added after all
            // other fields.
            params.put("sign", RequestSigner.sign(MyProfileAddressActivity.this, params, true));
            finalHttp.get("http://app.example/server/user/updatemyinfo.jsp", params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        if (t != null) {
                            JSONObject json = new JSONObject(t.toString());
                            int error = json.getInt("error");
                            if (error == 1) {  // 成功
                                // Merges into the existing JSON instead of replacing it, so other
                                // profile fields stay. The flag is read from the switch as it is
                                // when the reply arrives.
                                String jsonStr = account.getJsonInfo();
                                JSONObject jo = new JSONObject(jsonStr);
                                jo.put("address", address);
                                if (addressSwitch.isChecked()) {
                                    jo.put("isopenaddress", "1");
                                } else {
                                    jo.put("isopenaddress", "0");
                                }
                                account.setJsonInfo(jo.toString());
                                account.persist(MyProfileAddressActivity.this);
                                MyProfileAddressActivity.this.finish();
                            } else {
                                // Any other error code is turned into a message, and the screen
                                // still closes without storing anything.
                                showToast(ErrorMessages.getErrorMessage(error));
                                MyProfileAddressActivity.this.finish();
                            }
                        } else {
                            MyProfileAddressActivity.this.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyProfileAddressActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(getString(R.string.no_network));
                    MyProfileAddressActivity.this.finish();
                }
            });
        } else {
            MyProfileAddressActivity.this.finish();
        }
    }

    @Override
    public void onTitleBarLeftBtnClick(View leftBtn) {
        save();

    }

    @Override
    protected void initDatas() {
        UserAccount account = UserAccount.getCurrent(this);
        JSONObject json = null;
        try {
            json = new JSONObject(account.getJsonInfo());
            originalAddress = json.optString("address", "");
            isOpenAddress = json.optString("isopenaddress", "0");
            // setText fires addressWatcher, which sets left gravity; the runnable below then
            // decides the final side.
            addressEdit.setText(originalAddress);
            // Line count is only known after layout, so the check is posted. More than one line
            // stays left, one line goes right, and empty text keeps the current gravity.
            addressEdit.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(addressEdit.getText().toString())) {
                        if (addressEdit.getLineCount() > 1) {
                            addressEdit.setGravity(Gravity.LEFT);
                        } else {
                            addressEdit.setGravity(Gravity.RIGHT);
                        }
                    }
                }
            });
            addressEdit.setSelection(addressEdit.getText().length());
            if (isOpenAddress.equals("1")) {
                addressSwitch.setChecked(true);
            } else {
                addressSwitch.setChecked(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // The first back press saves instead of closing directly; save calls finish itself once it
        // is done. Repeated key events from holding the key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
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
        if (addressSwitch != null) {
            addressSwitch.release();
        }
    }
}
