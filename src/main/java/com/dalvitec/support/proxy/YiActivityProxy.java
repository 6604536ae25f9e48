package com.dalvitec.support.proxy;

import android.content.Context;
import android.view.View;

/**
 * 给不继承 YiUIBaseActivity 的界面使用的消息对话框。
 */
public class YiActivityProxy {

	private YiDialogProxy dialogProxy;

	public YiActivityProxy(Context context) {
		dialogProxy = new YiDialogProxy(context);
	}

	public void showMsgDialog(String title, String msg, String leftText, String rightText,
			View.OnClickListener leftListener, View.OnClickListener rightListener) {
		dialogProxy.showMsgDialog(title, msg, leftText, rightText, leftListener, rightListener);
	}
}
