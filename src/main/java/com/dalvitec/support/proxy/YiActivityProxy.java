/*
 * YiDialogProxy under another name, with nothing added; it takes any Context.
 */
package com.dalvitec.support.proxy;

import android.content.Context;

/**
 * 给不继承 YiUIBaseActivity 的界面使用的消息对话框。
 */
public class YiActivityProxy extends YiDialogProxy {

	public YiActivityProxy(Context context) {
		super(context);
	}
}
