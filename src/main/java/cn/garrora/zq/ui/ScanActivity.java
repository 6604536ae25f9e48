/*
 * Routes each kind of content decoded by a QR capture screen to a different screen. A decoded
 * photo carrying ?uid= has its tail decrypted and passed as subuid to PersonalDetailsActivity, and
 * scanned URLs go to QRResultActivity. A gift code carrying ?zq= is decrypted and checked with the
 * server for the logged-in user, and that answer opens MakeMoneyQRActivity. A failed decryption
 * stops the flow without opening anything.
 */
package cn.garrora.zq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.mine.MakeMoneyQRActivity;
import cn.garrora.zq.ui.vcard.QRResultActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.RequestSigner;
import cn.garrora.zxing.CaptureActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends CaptureActivity {

    @Override
    public void onTitleBarLeftImgBtnClick(View v) {
        finish();
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    public void onPhotoDecoded(String data) {

        if (TextUtils.isEmpty(data)) {
            showToast(getString(R.string.photo_no_qr_data));
        } else {

            // Photo data that lacks ?uid= produces no action.
            if (data.contains("?uid=")) {
                Intent intent = new Intent();
                // Takes the part after the last ?uid=, skipping its five characters; for data
                // ending in ?uid=ABC the encrypted value is ABC.
                String subUid = data.substring(data.lastIndexOf("?uid=") + 5);
                try {
                    // A failed decryption shows the no-QR-data toast and returns before any screen
                    // is started.
                    intent.putExtra("subuid", DesCipher.decrypt(subUid));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.photo_no_qr_data));
                    return;
                }
                intent.setClass(this, PersonalDetailsActivity.class);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        setTitle(R.string.app_name);
        setTitleBarLeftBtnText(getString(R.string.back));
        setTitleBarRightBtnText(getString(R.string.photo));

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
    public void onUrlScanned(String data) {
        Intent intent = new Intent();
        intent.putExtra("URL", data);
        intent.setClass(this, QRResultActivity.class);
        startActivity(intent);

    }

    @Override
    public void showScanMessage(String data) {
        showMsgDialog(data);
    }

    public void checkGift(String key) {

        // Nothing is requested when no user is logged in.
        if (UserAccount.isLoggedIn(this)) {
            AjaxParams params = new AjaxParams();
            params.put("uid", UserAccount.getCurrent(this).getUid());
            params.put("exid", key);
            params.put("pversion", DeviceInfo.loginType);
            // The signature covers uid, exid and pversion, so it is put last.
            params.put("sign",RequestSigner.sign(this, params, true));

            FinalHttp fh = new FinalHttp();

            AjaxCallBack<Object> ajaxcallback = new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    if (t != null) {
                        try {
                            JSONObject datas = new JSONObject(t.toString());

                            int i = datas.getInt("error");
                            // Only error 1 opens MakeMoneyQRActivity; other values and parse
                            // errors leave the scanner screen as it is, with no message.
                            if (i == 1) {

                                JSONObject jsRslt = datas
                                        .getJSONObject("checkresult");
                                int reSlt = jsRslt.getInt("result");

                                Intent intent = new Intent(ScanActivity.this,
                                        MakeMoneyQRActivity.class);
                                intent.putExtra("result", reSlt);
                                // The gift string is read only for result 1 or -31; for any other
                                // result, only the result code is passed.
                                if (reSlt == 1 || reSlt == -31) {
                                    intent.putExtra("gift",
                                            jsRslt.getString("gift"));
                                }
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                };

            };

            fh.get("http://api.example/app_server/user/checkusergift.jsp", params, ajaxcallback);
        }

    }

    @Override
    public void onGiftCodeScanned(String data) {
        if (data.contains("?zq=")) {
            // Takes everything after the last ?zq=, skipping its four characters; decryption
            // errors are only logged.
            String key = data.substring(data.lastIndexOf("?zq=") + 4);
            try {
                checkGift(DesCipher.decrypt(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
