/*
 * Lets the user send a text report about another user, whose uid comes in the intent's "UID"
 * extra. The right title-bar button submits it. A missing or empty uid makes the button do
 * nothing, and empty text shows a dialog. Otherwise the SDK's report call runs, and a result of 0
 * shows a success toast and closes the screen.
 */
package cn.garrora.zq.ui.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.widget.BanEmojiEditText;

/**
 * 举报
 * 
 */
public class ReportActivity extends CustomTitleActivity {
	private BanEmojiEditText reportEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_report);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag zQXmppFlag) {

	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.report_user);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getString(R.string.register));
		reportEditText = (BanEmojiEditText) findViewById(R.id.reportEt);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		String report = reportEditText.getText().toString();
		Intent intent = getIntent();
		// Without a non-empty "UID" extra, tapping the button does nothing.
		if (intent.hasExtra("UID")) {
			String uid = intent.getStringExtra("UID");
			if (!TextUtils.isEmpty(uid)) {
				if (TextUtils.isEmpty(report)) {
					showMsgDialog(R.string.report_empty);
				} else {
					int result = ZQXmppSDK.getInstance().report(uid, report);
					// Only a result of 0 counts as sent. Any other value keeps the screen open
					// with no message.
					if (result == 0) {
						showToast(R.string.report_success);
						finish();
					}
				}
			}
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

}
