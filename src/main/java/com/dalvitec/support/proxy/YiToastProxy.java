/*
 * Shows a short toast; off the main thread the call is posted to the main looper and re-entered
 * there, where it takes the direct branch.
 */
package com.dalvitec.support.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示文字，可在任意线程调用。
 */
public class YiToastProxy {

	private Context context;

	public YiToastProxy(Context context) {
		this.context = context;
	}

	public void showToast(int resId) {
		// The resource is resolved on the calling thread, before any hop.
		showToast(context.getString(resId));
	}

	public void showToast(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(msg);
				}
			});
		}
	}
}
