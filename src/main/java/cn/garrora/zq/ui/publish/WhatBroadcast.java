/*
 * Explanation screen for public broadcasts. Boolean extras decide which of the check, cancel and
 * continue buttons are visible. Check opens real-name verification, and continue opens the
 * broadcast editor only after the current account's info shows ischeck "1". Every other click just
 * closes the screen.
 */
package cn.garrora.zq.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.setting.RealNameActivity;

/**
 * 什么是公益广播：说明页。按 extras 显示按钮：CHECK 去实名认证，CANCEL 取消，CONTINUNE 继续发布；
 * CAN 只看说明。发布公益广播需要实名认证（ischeck 为 1）。
 */
public class WhatBroadcast extends CustomTitleActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_what_broadcast);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.what_broadcast_title);
		setTitleBarLeftBtnText(getString(R.string.back));
		showButton(R.id.checkButton, "CHECK");
		showButton(R.id.cancelButton, "CANCEL");
		showButton(R.id.continueButton, "CONTINUNE");
	}

	/**
	 * A missing extra reads as false, so its button is hidden; the click listener is attached
	 * either way.
	 */
	private void showButton(int id, String extra) {
		View button = findViewById(id);
		button.setVisibility(getIntent().getBooleanExtra(extra, false) ? View.VISIBLE : View.GONE);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkButton:
			startActivity(new Intent(this, RealNameActivity.class));
			finish();
			break;
		case R.id.continueButton:
			// Without verification, continue stays on this page and shows a hint instead of
			// opening the editor.
			if (isRealNameChecked()) {
				startActivity(new Intent(this, CommonwealBroadcastActivity.class));
				finish();
			} else {
				showToast(R.string.what_broadcast_need_check);
			}
			break;
		// Cancel and any other view land here and simply close the page.
		default:
			finish();
			break;
		}
	}

	/**
	 * Reads ischeck from the account's JSON info; bad JSON or a missing key throws JSONException,
	 * which counts as not verified.
	 */
	private boolean isRealNameChecked() {
		try {
			JSONObject info = new JSONObject(UserAccount.getCurrent(this).getJsonInfo());
			return "1".equals(info.getString("ischeck"));
		} catch (JSONException e) {
			return false;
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
	public void processHandlerMessage(Message msg) {
	}
}
