/*
 * Runs the setup hooks in a fixed order after the base onCreate, and in onDestroy releases
 * listeners and any open dialogs before the base teardown. All message dialogs go through one
 * YiDialogProxy, so a second showMsgDialog while one is open rewrites that dialog instead of
 * stacking another.
 */
package com.dalvitec.support.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.dalvitec.support.R;
import com.dalvitec.support.proxy.YiDialogProxy;

/**
 * 界面基类：onCreate 依次调用 initViews、initDatas、installListeners，onDestroy 调用
 * uninstallListeners；提供进度对话框和消息对话框。子类在 super.onCreate 之前设置布局。
 */
public abstract class YiUIBaseActivity extends YiBaseActivity {

	/**
	 * One proxy per activity; cancelMsgDialog closes whatever it currently holds.
	 */
	private final YiDialogProxy dialogProxy = new YiDialogProxy(this);
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initDatas();
		installListeners();
	}

	@Override
	protected void onDestroy() {
		uninstallListeners();
		// Closing both dialogs here keeps them from outliving the activity's window.
		cancelProgressDialog();
		cancelMsgDialog();
		super.onDestroy();
	}

	/** 以下钩子默认什么也不做，子类按需覆盖（可先调 super） */
	protected void initViews() {
	}

	protected void initDatas() {
	}

	protected void installListeners() {
	}

	protected void uninstallListeners() {
	}

	public void showProgressDialog() {
		showProgressDialog(null);
	}

	public void showProgressDialog(String message) {
		// Closes any earlier progress dialog first, so at most one is tracked and none is left
		// unreferenced.
		cancelProgressDialog();
		progressDialog = ProgressDialog.show(this, null, message);
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showMsgDialog(int resId) {
		showMsgDialog(getString(resId));
	}

	public void showMsgDialog(String msg) {
		showMsgDialog(null, msg, getString(R.string.str_ok));
	}

	public void showMsgDialog(String msg, String btnText) {
		showMsgDialog(null, msg, btnText);
	}

	/**
	 * 只有一个按钮，点击后关闭
	 */
	public void showMsgDialog(String title, String msg, String btnText) {
		// The single button uses the right slot; showMsgDialog("Saved") becomes no title, text
		// Saved, right button str_ok, no callback.
		showMsgDialog(title, msg, null, btnText, null, null);
	}

	/**
	 * 无标题，只有一个按钮，点击后关闭并回调
	 */
	public void showMsgDialog(String msg, String btnText, View.OnClickListener listener) {
		showMsgDialog(null, msg, null, btnText, null, listener);
	}

	/**
	 * title 为 null 时不显示标题；按钮文字为 null 时不显示该按钮；点击按钮先关闭对话框再回调
	 */
	public void showMsgDialog(String title, String msg, String leftText, String rightText,
			View.OnClickListener leftListener, View.OnClickListener rightListener) {
		dialogProxy.showMsgDialog(title, msg, leftText, rightText, leftListener, rightListener);
	}

	public void cancelMsgDialog() {
		dialogProxy.cancelMsgDialog();
	}
}
