/*
 * Explanation screen for posts. The NEXT and CANCEL extras decide which buttons are visible. Next
 * opens the post editor, and every click closes this page.
 */
package cn.garrora.zq.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;

/**
 * 什么是动态：说明页。extras NEXT 显示“下一步”（去发布动态），CANCEL 显示“取消”；都没有时只看说明。
 */
public class WhatDynamicActivity extends CustomTitleActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_what_dynamic);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.what_dynamic_title);
		setTitleBarLeftBtnText(getString(R.string.back));
		showButton(R.id.nextButton, "NEXT");
		showButton(R.id.cancelButton, "CANCEL");
	}

	/**
	 * A missing extra reads as false and hides its button.
	 */
	private void showButton(int id, String extra) {
		View button = findViewById(id);
		button.setVisibility(getIntent().getBooleanExtra(extra, false) ? View.VISIBLE : View.GONE);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextButton) {
			startActivity(new Intent(this, SendDynamicActivity.class));
		}
		// Runs for every click, after Next has started the editor.
		finish();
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
	public void processHandlerMessage(Message msg) {
	}
}
