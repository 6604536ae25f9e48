/*
 * Lets the signed-in user change their password, with the title bar's right button running the
 * whole flow. initViews finds the three emoji-filtered inputs and gives the first two labels the
 * confirm label's width so the inputs line up. On save, the click handler checks network and
 * login, validates the entries locally, then calls the SDK's modifyPassword and acts on its
 * integer result. A zero result closes the screen with a toast, and any other result shows a
 * dialog. The remaining lifecycle, handler and XMPP hooks are empty.
 */
package cn.garrora.zq.ui.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.BanEmojiEditText;

public class ChangePwdActivity extends CustomTitleActivity {

	/**
	 * The three password inputs; each gets the same input filters in initViews and is read as
	 * plain text only when the save button is pressed.
	 */
	private BanEmojiEditText currentPwdEditText;
	private BanEmojiEditText newPwdEditText;
	private BanEmojiEditText confirmPwdEditText;

	/**
	 * Captions beside the inputs; only the first two are resized, to the width measured from the
	 * third.
	 */
	private TextView currentPwdLabel;
	private TextView newPwdLabel;
	private TextView confirmPwdLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base
		// activity's own creation code runs.
		setContentView(R.layout.activity_change_password);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitleBarRightBtnText(getString(R.string.save));
		setTitle(R.string.update_password);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);

		currentPwdEditText = (BanEmojiEditText) findViewById(R.id.currentPwdEditText);
		newPwdEditText = (BanEmojiEditText) findViewById(R.id.newPwdEditText);
		confirmPwdEditText = (BanEmojiEditText) findViewById(R.id.confirmPwdEditText);

		currentPwdLabel = (TextView) findViewById(R.id.currentPwdTextView);
		newPwdLabel = (TextView) findViewById(R.id.newPwdTextView);
		confirmPwdLabel = (TextView) findViewById(R.id.confirmPwdTextView);

		currentPwdEditText.setInputFilters();
		newPwdEditText.setInputFilters();
		confirmPwdEditText.setInputFilters();

		// give all labels the width of the confirm label
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs makes the label report its natural one-line text width
		// before any layout pass; without this call getMeasuredWidth would still return 0.
		confirmPwdLabel.measure(w, h);
		int textWidth = confirmPwdLabel.getMeasuredWidth();

		currentPwdLabel.setWidth(textWidth);
		newPwdLabel.setWidth(textWidth);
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
	public void onTitleBarRightBtnClick(View btn) {
		super.onTitleBarRightBtnClick(btn);
		// Network and login are checked before any field is read, so an offline or unauthenticated
		// user gets a toast and never sees a validation dialog.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(R.string.have_connected));
		} else {
			String currentPwd = currentPwdEditText.getText().toString();
			String newPwd = newPwdEditText.getText().toString();
			String confirmPwd = confirmPwdEditText.getText().toString();
			// Checks run in a fixed order and only the first failure is shown: empty current,
			// empty new, mismatch, then the six-character minimums. For example, new "abc" with
			// confirm "abd" reports the mismatch, not the short length.
			if (TextUtils.isEmpty(currentPwd)) {
				showMsgDialog(getString(R.string.tip),
						getString(R.string.current_password_null),
						getString(R.string.str_ok));
			} else if (TextUtils.isEmpty(newPwd)) {
				showMsgDialog(getString(R.string.tip),
						getString(R.string.new_password_null),
						getString(R.string.str_ok));
			} else if (!newPwd.equals(confirmPwd)) {
				showMsgDialog(getString(R.string.tip),
						getString(R.string.password_do_not_match),
						getString(R.string.str_ok));
			} else if (currentPwd.length() < 6) {
				showMsgDialog(getString(R.string.tip),
						getString(R.string.current_password_less_six),
						getString(R.string.str_ok));
			} else if (newPwd.length() < 6) {
				showMsgDialog(getString(R.string.tip),
						getString(R.string.confirm_new_pd_less_six),
						getString(R.string.str_ok));
			} else if (confirmPwd.length() < 6) {
				showMsgDialog(getString(R.string.tip),
						getString(R.string.confirm_new_password_again_less_six),
						getString(R.string.str_ok));
			} else {
				// The integer result alone decides the outcome: 0 shows a success toast and closes
				// the screen; any other code, whatever its cause, shows the same wrong-password
				// dialog and leaves the entries in place for another try.
				int code = ZQXmppSDK.getInstance().modifyPassword(currentPwd,
						newPwd);
				if (code == 0) {
					showToast(R.string.modify_pw_success);
					finish();
				} else {
					showMsgDialog(getString(R.string.tip),
							getString(R.string.password_no_right),
							getString(R.string.str_ok));
				}
			}
		}
	}

	@Override
	public void onTitleBarLeftBtnClick(View btn) {
		// Closes the screen without saving anything typed.
		finish();
		super.onTitleBarLeftBtnClick(btn);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View btn) {
		super.onTitleBarLeftImgBtnClick(btn);
		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

}
