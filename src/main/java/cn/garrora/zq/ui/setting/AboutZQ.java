/*
 * Shows the app's about screen: a title bar with a back button, the current version, and entries
 * that open feedback, the feature introduction, the official website and the terms of service.
 */
package cn.garrora.zq.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;

public class AboutZQ extends CustomTitleActivity {
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_zq);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag aFlag) {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		setTitle(R.string.about_zq);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		versionText = (TextView) findViewById(R.id.versionTxt);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	/**
	 * The prefix and ZQXmppConstant.VERSION are joined with no separator; versionText is only
	 * available here because initViews has already looked it up.
	 */
	@Override
	protected void initDatas() {
		// 版本
		versionText.setText("version" + ZQXmppConstant.VERSION);
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

	/**
	 * Each handler starts its screen without finishing this one, so going back from that screen
	 * returns here.
	 */
	public void suggestFeedBackOnclick(View view) {
		startActivity(new Intent(AboutZQ.this, FeedbackActivity.class));
	}
	public void functionIntroductinoOnclick(View view) {
		startActivity(new Intent(AboutZQ.this, FunctionIntroductionActivity.class));
	}
	public void officialWebsiteClick(View view) {
		startActivity(new Intent(AboutZQ.this, OfficeWebActivity.class));
	}
	public void termsServiceClik(View view) {
		startActivity(new Intent(AboutZQ.this, TermsServiceActivity.class));
	}
}
