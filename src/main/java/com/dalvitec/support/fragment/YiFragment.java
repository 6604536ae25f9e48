/*
 * Fragment base whose handler runs on the main looper and forwards each message to
 * processHandlerMessage, with toast and dialog helpers bound to the host activity.
 */
package com.dalvitec.support.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.dalvitec.support.R;
import com.dalvitec.support.proxy.YiDialogProxy;
import com.dalvitec.support.proxy.YiToastProxy;

/**
 * Fragment 基类：发到 getHandler() 的消息在主线程交给 processHandlerMessage；提示文字和消息对话框。
 */
public abstract class YiFragment extends Fragment {

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			processHandlerMessage(msg);
		}
	};

	public Handler getHandler() {
		return handler;
	}

	public abstract void processHandlerMessage(Message msg);

	/**
	 * 所在的 Activity
	 */
	public Context getContext() {
		// Returns null while the fragment is not attached to an activity.
		return getActivity();
	}

	public void showToast(String msg) {
		new YiToastProxy(getActivity()).showToast(msg);
	}

	public void showToast(int resId) {
		new YiToastProxy(getActivity()).showToast(resId);
	}

	public void showMsgDialog(int resId) {
		showMsgDialog(getString(resId));
	}

	public void showMsgDialog(String msg) {
		// A fresh proxy per call, so each dialog stands alone: no title and a single OK button in
		// the right slot that only closes it.
		new YiDialogProxy(getActivity()).showMsgDialog(null, msg, null, getString(R.string.str_ok),
				null, null);
	}

	@Override
	public void onDestroy() {
		// Drops pending messages so none reach processHandlerMessage after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
