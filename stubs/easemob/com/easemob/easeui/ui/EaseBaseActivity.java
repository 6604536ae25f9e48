package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

import com.easemob.easeui.controller.EaseUI;

/**
 * 代替环信 EaseUI 的 EaseBaseActivity：聊天界面的基类，在前台时登记到 EaseUI（新消息不再发通知栏通知）。
 */
public class EaseBaseActivity extends FragmentActivity {
	@Override
	protected void onResume() {
		super.onResume();
		EaseUI.getInstance().pushActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EaseUI.getInstance().popActivity(this);
	}
}
