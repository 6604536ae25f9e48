/*
 * Base activity that closes itself when a "NOTIFICATION_EXIT" broadcast arrives and sends progress
 * dialogs to the shared LoadingDialog. The exit receiver is registered in onCreate and
 * unregistered in onDestroy. Each resume and stop reports the activity to DemoHelper through
 * pushActivity and popActivity.
 */
package cn.garrora.zq.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.garrora.zq.dialog.LoadingDialog;

import com.easemob.chatuidemo.DemoHelper;
import com.dalvitec.support.ui.YiUIBaseActivity;

public abstract class BaseActivity extends YiUIBaseActivity {

	private ExitReceiver mOnExitBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver lives for the activity's whole lifetime, so onDestroy must keep the
		// matching unregisterReceiver or Android reports a leaked receiver.
		mOnExitBroadcastReceiver = new ExitReceiver();
		IntentFilter onExitIF = new IntentFilter();
		onExitIF.addAction("NOTIFICATION_EXIT");
		registerReceiver(mOnExitBroadcastReceiver, onExitIF);
	}

	@Override
	public void showProgressDialog() {
		LoadingDialog.getInstance().showLoading(this);
	}

	@Override
	public void showProgressDialog(String message) {
		LoadingDialog.getInstance().showLoadingWithText(this, message);
	}

	@Override
	public void cancelProgressDialog() {
		LoadingDialog.getInstance().dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses both dialogs so that neither outlives the destroyed activity.
		cancelMsgDialog();
		cancelProgressDialog();
		unregisterReceiver(mOnExitBroadcastReceiver);

	}

	/**
	 * Default reaction to the exit broadcast; subclasses may override it to clean up first or to
	 * do something other than finish.
	 */
	protected void onExitRequest() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		DemoHelper.getInstance().pushActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DemoHelper.getInstance().popActivity(this);

	}

	private class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("NOTIFICATION_EXIT".equals(intent.getAction())) {
				// Posted to the handler so onExitRequest runs after onReceive returns rather than
				// inside it.
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						onExitRequest();

					}
				});

			}
		}

	}

}
