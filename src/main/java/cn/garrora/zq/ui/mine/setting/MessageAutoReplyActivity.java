/*
 * Edits the user's auto-reply text and on/off switch, kept as "replycontent" and "isreply" in the
 * account's JSON info. onResume loads them into the views and keeps them as the saved state.
 * Leaving by the title bar's left button compares the views with that state. On a change it sends
 * them in a signed GET. Once the server answers with error code 1, it writes them into the account
 * JSON and persists it. An empty reply text blocks leaving while changes are pending.
 */
package cn.garrora.zq.ui.mine.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import cn.garrora.zq.R;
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

/**
 * 消息自动回复
 * 
 */
public class MessageAutoReplyActivity extends CustomTitleActivity {

	private CheckBox autoReplySwitch;
	private CustomEditText replyEditText;

	private String savedReplyContent;
	private Boolean savedReplyEnabled;

	/**
	 * One parameter set kept for the activity's life. Each saveAutoReply run puts its values into
	 * it again.
	 */
	private AjaxParams requestParams = new AjaxParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_messageautoreply);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.messageAutoReply);
		setTitleBarLeftBtnText(getString(R.string.back));
		autoReplySwitch = (CheckBox) this.findViewById(R.id.autoReplySwitch);
		replyEditText = (CustomEditText) this
				.findViewById(R.id.autoReplyEditText);
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	/**
	 * 保存修改至服务器
	 */
	protected void saveAutoReply() {
		final UserAccount userAccount = UserAccount.getCurrent(this);
		requestParams.put("uid", userAccount.getUid());
		String isReply = "0";
		if (autoReplySwitch.isChecked()) {
			isReply = "1";
		} else {
			isReply = "0";
		}
		requestParams.put("isreply", isReply);
		requestParams.put("replycontent", replyEditText.getText().toString());
		requestParams.put("pversion", DeviceInfo.loginType);
		// Put last, once every other parameter is set, because the signer receives the parameter
		// set as it stands at this point.
		requestParams.put("sign", RequestSigner.sign(this, requestParams,true));
		FinalHttp fh = new FinalHttp();
		StringBuilder urlBuider = new StringBuilder();
		urlBuider.append("http://chat-server.example/hs_zqserver/user/")
				.append("updateautoreply.jsp");
		// The request is asynchronous. onTitleBarLeftBtnClick calls finish right after starting
		// it, so this callback runs after the screen has begun closing.
		fh.get(urlBuider.toString(), requestParams, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object o) {
				try {
					if (o != null) {
						JSONObject jsonObject = new JSONObject(o.toString());
						int errorCode = jsonObject.getInt("error");
						// Code 1 means success. Any other code is turned into a toast via
						// ErrorMessages.
						if (errorCode == 1) {
							// 更改成功
							String jsonl = userAccount.getJsonInfo();
							JSONObject resultjosn = new JSONObject(jsonl);
							resultjosn.put("replycontent", replyEditText
									.getText().toString());
							if (autoReplySwitch.isChecked()) {
								resultjosn.put("isreply", "1");
							} else {
								resultjosn.put("isreply", "0");
							}
							userAccount.setJsonInfo(resultjosn.toString());
							userAccount.persist(MessageAutoReplyActivity.this);
						} else {
							showToast(ErrorMessages.getErrorMessage(errorCode));
						}
					}
				} catch (JSONException jse) {
					jse.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Every failure, whatever errorNo says, is reported as no network.
				showToast(MessageAutoReplyActivity.this
						.getString(R.string.no_network));
			}
		});
	}

	private boolean hasUnsavedChanges() {
		// If onResume could not parse the account JSON, both saved fields stay null. Both
		// comparisons then report a change.
		if (!replyEditText.getText().toString().equals(savedReplyContent)
				|| !Boolean.valueOf(autoReplySwitch.isChecked()).equals(savedReplyEnabled)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		final UserAccount userAccount = UserAccount.getCurrent(this);
		JSONObject jsoneCurPerson;
		try {
			jsoneCurPerson = new JSONObject(userAccount.getJsonInfo());
			String replyEnabled = jsoneCurPerson.getString("isreply");
			// Any stored value other than "0" counts as enabled.
			if (replyEnabled != null && !replyEnabled.equals("0")) {
				savedReplyEnabled = true;
			} else {
				savedReplyEnabled = false;
			}
			savedReplyContent = jsoneCurPerson.getString("replycontent");
			if (savedReplyContent == null) {
				savedReplyContent = "";
			}
			replyEditText.setText(savedReplyContent);
			if (savedReplyEnabled) {
				autoReplySwitch.setChecked(true);
			} else {
				autoReplySwitch.setChecked(false);
			}
		} catch (JSONException e) {
			// On a parse failure, the views and saved fields keep their earlier values.
			e.printStackTrace();
		}
	}

	@Override
	public void onTitleBarLeftBtnClick(View view) {
		if (hasUnsavedChanges()) {
			// Leaving with changes but an empty reply shows a toast and stays on the screen. With
			// no changes, it finishes without uploading.
			if (replyEditText.getText().toString() == null
					|| replyEditText.getText().toString().equals("")) {
				showToast(R.string.input_content);
				return;
			} else {
				saveAutoReply();
			}
		}
		finish();
	}

	@Override
	protected void initDatas() {
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

}
