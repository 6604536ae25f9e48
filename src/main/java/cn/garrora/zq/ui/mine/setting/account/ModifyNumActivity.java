/*
 * Lets the signed-in user view and change their fan card ID. initDatas reads the cached account
 * JSON to show the nickname, avatar and current card ID. The title bar's save button checks the
 * edited ID and sends a signed GET request. When the response's error field is 1, the lowercased
 * ID is written back into the stored account JSON and the screen closes. Any other code is shown
 * through ErrorMessages, and transport or parse failures show the no-network dialog.
 */
package cn.garrora.zq.ui.mine.setting.account;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改球迷号
 */
public class ModifyNumActivity extends CustomTitleActivity {
    private TextView nameText;
    private TextView cardIdText;
    private CustomEditText cardIdEdit;
    private ImageView avatarImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modifynum);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message message) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.modifyNum);
        setTitleBarLeftBtnText(getString(R.string.back));
        setTitleBarRightBtnText(getString(R.string.save));
        ColorStateList csl = getResources().getColorStateList(R.color.bt_title_right_selector);
        getTitleBarRightBtnText().setTextColor(csl);
        nameText = (TextView) findViewById(R.id.showNameText);
        cardIdText = (TextView) findViewById(R.id.showcardIdText);
        cardIdEdit = (CustomEditText) findViewById(R.id.cardIdEdit);
        avatarImg = (ImageView) findViewById(R.id.avatarImg);
    }

    @Override
    protected void initDatas() {
        UserAccount mUserAccount = UserAccount.getCurrent(ModifyNumActivity.this);
        try {
            // All three keys are read before any view is touched, so if any one is missing
            // getString throws JSONException and every view keeps its layout default.
            JSONObject jsonObject = new JSONObject(mUserAccount.getJsonInfo());
            String photo = jsonObject.getString("photo");
            String nickName = jsonObject.getString("nickname");
            String cardId = jsonObject.getString("zqcardid");

            // An empty nickname leaves the layout's own text in place.
            if(!TextUtils.isEmpty(nickName)){
                nameText.setText(nickName);
            }
            // Builds the label as left bracket, card-ID label, colon, the ID, then right bracket,
            // with all punctuation taken from string resources.
            cardIdText.setText(new StringBuilder(getString(R.string.leftBracket)).append(getString(R.string.cardId))
                    .append(getString(R.string.colon)).append(cardId).append(getString(R.string.rightBracket)).toString());
            cardIdEdit.setText(cardId);
            // The avatar is loaded only for a non-empty photo key, which OssStorage turns into a
            // full image URL.
            if(!TextUtils.isEmpty(photo)){
                ImageLoader.getInstance().displayImage(OssStorage.getInstance(ModifyNumActivity.this).getAvatarUrl(photo), avatarImg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        final UserAccount mUserAccount = UserAccount.getCurrent(ModifyNumActivity.this);
        final String cardId = cardIdEdit.getText().toString();
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // The sign covers only uid, zqcardid and pversion because it is computed before it is
        // itself added; a new parameter must be put before the signing call to be covered.
        params.put("uid", mUserAccount.getUid());
        params.put("zqcardid", cardId);
        params.put("pversion", DeviceInfo.loginType);
        String sign = RequestSigner.sign(ModifyNumActivity.this, params, true);
        params.put("sign", sign);
        // An empty ID does nothing at all: no request is sent and no dialog is shown.
        if(!TextUtils.isEmpty(cardId)){
            // matches() needs the whole string to fit: a letter, then 5 to 19 letters, digits or
            // underscores, so 6 to 20 characters in all. For example "abc_12" passes, "9abcde"
            // fails on its first character and "abcde" is one character short.
            if(cardId.matches("^[A-Za-z][A-Za-z0-9_]{5,19}")){
                fh.get("http://server.example/hs_zqserver/card/updatecardid.jsp", params, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // A null response is ignored with no message to the user.
                        if(o != null){
                            try {
                                JSONObject jsonObj = new JSONObject(o.toString());
                                int error = jsonObj.getInt("error");
                                // The server reports success as error 1; every other value is
                                // mapped to a message by ErrorMessages.
                                if(error == 1){
                                    String jsonInfo = mUserAccount.getJsonInfo();
                                    JSONObject jsonObject = new JSONObject(jsonInfo);
                                    // The local copy is stored lowercase, so it can differ in case
                                    // from what was typed; persist saves it so later reads of the
                                    // current account see the new ID.
                                    jsonObject.put("zqcardid",cardId.toLowerCase());
                                    mUserAccount.setJsonInfo(jsonObject.toString());
                                    mUserAccount.persist(ModifyNumActivity.this);
                                    showToast(R.string.modifyNumSuccess);
                                    finish();
                                }else{
                                    showMsgDialog(getString(R.string.tip), ErrorMessages.getErrorMessage(error),getString(R.string.str_ok));
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON, or has no integer error field,
                                // shows the same no-network dialog as a transport failure.
                                e.printStackTrace();
                                showMsgDialog(getString(R.string.tip), getString(R.string.no_network),getString(R.string.str_ok));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        showMsgDialog(getString(R.string.tip), getString(R.string.no_network),getString(R.string.str_ok));
                    }
                });
            }else{
                showMsgDialog(getString(R.string.tip), getString(R.string.modify_card_id_error),getString(R.string.str_ok));
            }
        }
    }
}
