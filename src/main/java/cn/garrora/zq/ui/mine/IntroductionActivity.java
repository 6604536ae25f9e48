/*
 * Edits the user's introduction and saves it when the user leaves the screen. On setup the editor
 * is filled from the account's stored JSON info, and that text is kept for comparison. A watcher
 * shows the live length against 200. Both the back key and the title button run saveIntroduction.
 * Unchanged trimmed text returns RESULT_OK at once. Changed text is sent to the server and, on
 * success, written into the stored JSON and persisted before being returned.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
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

public class IntroductionActivity extends CustomTitleActivity {
	private CustomEditText	introductionEdit;
	/**
	 * Stays null if the stored info has no introduction, so any text then counts as changed.
	 */
	private String			originalIntroduction;	// 原始简介
	private TextView		wordsNumView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_introduction);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.me_introduction);
		setTitleBarLeftBtnText(getString(R.string.back));
		introductionEdit = (CustomEditText) findViewById(R.id.introductionEdit);
		wordsNumView = (TextView) findViewById(R.id.wordsNum);
		introductionEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Only shows the count; the limit itself is not enforced here. Example: 12 characters show
	 * 12/200 in the normal color, and exactly 200 show 200/200 in red.
	 */
	TextWatcher	textWatcher	= new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									if (s.length() == 200) {
										wordsNumView.setTextColor(getResources().getColor(R.color.text_red));
										wordsNumView.setText(new StringBuilder().append(s.length()).append("/200").toString());
									} else {
										wordsNumView.setTextColor(getResources().getColor(R.color.text_black4));
										wordsNumView.setText(new StringBuilder().append(s.length()).append("/200").toString());
									}

								}

								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
								}
							};

	/**
	 * 比较编辑框中的字符串和原来的字符串是否相同
	 */
	private boolean hasChanged() {
		// Both sides are compared after trimming, so adding only surrounding spaces counts as
		// unchanged.
		String newIntroduction = introductionEdit.getText().toString().trim();
		return !newIntroduction.equals(originalIntroduction);
	}

	public void saveIntroduction() {
		if (hasChanged()) {
			final UserAccount account = UserAccount.getCurrent(IntroductionActivity.this);

			// The trimmed text is both sent and stored, so spaces around it are never saved.
			final String introduction = introductionEdit.getText().toString().trim();
			FinalHttp fh = new FinalHttp();
			AjaxParams ap = new AjaxParams();
			ap.put("uid", account.getUid());
			ap.put("introduction", introduction);
			// Signed last so the signature covers uid and introduction.
			ap.put("sign", RequestSigner.sign(this, ap, true));

			fh.get("http://portal.example/server/user/updatemyinfo.jsp", ap, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object o) {
					super.onSuccess(o);
					try {
						if (o != null) {
							JSONObject obj = new JSONObject(o.toString());
							int error = obj.getInt("error");
							if (error == 1) {
								// Updates only the introduction key inside the cached account
								// JSON, then persists it, so other screens read the new value
								// without a reload.
								String info = account.getJsonInfo();
								JSONObject infoObj = new JSONObject(info);
								infoObj.put("introduction", introduction);
								account.setJsonInfo(infoObj.toString());
								account.persist(IntroductionActivity.this);
								setResult(RESULT_OK, new Intent().putExtra("introduction", introduction));
								finish();
							} else {
								showToast(ErrorMessages.getErrorMessage(error));
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(getString(R.string.no_network));
					finish();
				}
			});
		} else {
			// Unchanged text still returns RESULT_OK with the current trimmed value, so the caller
			// can handle both paths the same way.
			setResult(RESULT_OK, new Intent().putExtra("introduction", introductionEdit.getText().toString().trim()));
			finish();
		}
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		// The title button saves instead of just closing; saveIntroduction finishes the activity.
		saveIntroduction();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void loadIntroduction() {
		UserAccount account = UserAccount.getCurrent(IntroductionActivity.this);
		JSONObject infoObj;
		try {
			infoObj = new JSONObject(account.getJsonInfo());
			originalIntroduction = infoObj.getString("introduction");
			introductionEdit.setText(originalIntroduction);
			// Puts the cursor at the end of the loaded text.
			introductionEdit.setSelection(introductionEdit.getText().length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			saveIntroduction();
			// Consumes the first back press; saveIntroduction finishes the activity itself, on
			// every path except a JSON parse failure.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initDatas() {
		loadIntroduction();
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}
}
