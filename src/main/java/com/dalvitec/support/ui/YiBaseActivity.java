/*
 * Activity base whose main-looper handler forwards messages to processHandlerMessage, with toasts
 * through one YiToastProxy bound to this activity.
 */
package com.dalvitec.support.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.dalvitec.support.proxy.YiToastProxy;

/**
 * 界面基类：发到 getHandler() 的消息在主线程交给 processHandlerMessage；提示文字可在任意线程显示。
 */
public abstract class YiBaseActivity extends FragmentActivity {

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			processHandlerMessage(msg);
		}
	};

	/**
	 * Built during field initialization with this activity as context; it only resolves strings or
	 * shows toasts when called.
	 */
	private final YiToastProxy toastProxy = new YiToastProxy(this);

	public Handler getHandler() {
		return handler;
	}

	/** 默认不处理，子类按需覆盖 */
	public void processHandlerMessage(Message msg) {
	}

	public void showToast(String msg) {
		toastProxy.showToast(msg);
	}

	public void showToast(int resId) {
		toastProxy.showToast(resId);
	}

	@Override
	protected void onDestroy() {
		// 界面销毁后不再处理未到的消息
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
