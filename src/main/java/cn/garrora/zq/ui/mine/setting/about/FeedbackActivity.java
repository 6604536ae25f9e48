/*
 * Collects feedback text and sends it, signed, to the server when the title bar's right button is
 * tapped. Empty input only brings up a tip dialog. Otherwise the request goes out asynchronously
 * through FinalHttp; on success its callback shows a toast and closes the screen, and on an error
 * code it shows an error dialog.
 */
package cn.garrora.zq.ui.mine.setting.about;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends CustomTitleActivity {

	private CustomEditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.feedback);
		setTitleBarLeftBtnText(getString(R.string.back));
		setTitleBarRightBtnText(getString(R.string.mail_submit));
		// The right button's text color follows a selector, so it changes with the button's state.
		ColorStateList csl = getResources().getColorStateList(
				R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(csl);
		contentEdit = (CustomEditText) findViewById(R.id.feedbackEdit);
	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		UserAccount userAccount = UserAccount.getCurrent(this);
		// The content is trimmed before the empty check, so input of only spaces counts as empty.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showMsgDialog(getString(R.string.tip),
					getString(R.string.feedback_content),
					getString(R.string.confirm));
		} else {
			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// A logged-in user is identified by uid; otherwise the tourist uid from AppConfig is
			// sent under the same key.
			if (UserAccount.isLoggedIn(FeedbackActivity.this))
				params.put("uid", userAccount.getUid());
			else
				params.put("uid", AppConfig.getInstance(this).getTouristUid());
			params.put("content", content);
			// Keys are sent exactly as spelled here, platfrom included, and the signature is
			// computed over all of them; any parameter added after sign is computed would not be
			// covered.
			params.put("platfrom", "android");
			params.put("version", DeviceInfo.channelId);
			params.put("channel", DeviceInfo.unreadCount);
			params.put("ftype", "1");
			params.put("pversion", DeviceInfo.loginType);
			String sign = RequestSigner.sign(FeedbackActivity.this, params,
					false);
			params.put("sign", sign);
			http.get(
					"http://chat-api.example/hs_zqserver/feedback/addfeedback.jsp",
					params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (t != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											t.toString());
									int error = jsonObject.getInt("error");
									// An error of 1 means success, so a toast is shown and the
									// activity finishes; other codes go through ErrorMessages.
									if (error == 1) {
										showToast(getString(R.string.feedback_success));
										FeedbackActivity.this.finish();
									} else {
										showMsgDialog(ErrorMessages
												.getErrorMessage(error));
									}
								} catch (JSONException e) {
									// A body that cannot be parsed is reported with the same
									// no-network message as a transport failure, while a null body
									// shows nothing.
									e.printStackTrace();
									showMsgDialog(getString(R.string.no_network));
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showMsgDialog(getString(R.string.no_network));
						}
					});
		}
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

}
