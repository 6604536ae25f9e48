/*
 * Lets the user type feedback and send it with the title bar's right button. After network, login
 * and empty-text checks, the text is stored in feedbackText and sent by ZQXmppSDK.feedback on the
 * SDK's background service. The result either closes the screen with a success toast or shows an
 * error dialog, and MSG_FEEDBACK_DONE then closes the progress dialog on the handler.
 */
package cn.garrora.zq.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.BanEmojiEditText;

public class FeedbackActivity extends CustomTitleActivity {
	private BanEmojiEditText feedbackInput;
	private String feedbackText;
	private static final int MSG_FEEDBACK_DONE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_feedback);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.suggest_feedback);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getString(R.string.register));
		feedbackInput = (BanEmojiEditText) findViewById(R.id.feedbackEt);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_FEEDBACK_DONE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void onTitleBarRightBtnClick(View view) {
		super.onTitleBarRightBtnClick(view);
		// Checks run in order and stop at the first that fails, so an offline user sees only the
		// network toast.
		if (!NetworkUtils.isNetworkAvailable(FeedbackActivity.this)) {
			showToast(R.string.no_network);
			return;
		}
		if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(R.string.have_connected);
			return;
		}
		feedbackText = feedbackInput.getText().toString();
		if (TextUtils.isEmpty(feedbackText)) {
			showMsgDialog(getString(R.string.tip),
					getString(R.string.feedback_content),
					getString(R.string.str_ok));
		} else {
			showProgressDialog();
			ZQXmppSDK
					.getInstance()
					.getBackgroundService()
					.execute(
							new Runnable() {

								@Override
								public void run() {
									// A return of 0 means success; the leading 0 argument is
									// passed unchanged together with the text.
									if (ZQXmppSDK.getInstance().feedback(
											0,
											feedbackText) == 0) {

										finish();
										showToast(R.string.feedback_success);
									} else {
										showMsgDialog(
												getString(R.string.tip),
												getString(R.string.feedback_error),
												getString(R.string.str_ok));
									}
									// Posted whatever the result, so the progress dialog opened
									// before the task is closed through the handler.
									getHandler().sendEmptyMessage(
											MSG_FEEDBACK_DONE);
								}
							});
		}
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
	protected void onXmppFlag(ZQXmppFlag aFlag) {
	}
}
