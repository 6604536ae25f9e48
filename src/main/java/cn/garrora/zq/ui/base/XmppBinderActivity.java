/*
 * Base activity for screens that use the XMPP SDK. From onCreate until onDestroy it keeps a
 * receiver registered for "ONCONFLICT" broadcasts. A login conflict opens a dialog; both of its
 * buttons disconnect, open the login screen and exit the application. SDK responses are posted to
 * the activity's handler and passed, unless null, to the subclass's onXmppFlag.
 */
package cn.garrora.zq.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.listener.LoginConflictReceiver;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppListener;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.LoginActivity;

public abstract class XmppBinderActivity extends BaseActivity implements LoginConflictReceiver.ConflictCallback, ZQXmppListener {

	private LoginConflictReceiver loginConflictReceiver;

	@Override
	protected void initViews() {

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The receiver calls back into onLoginConflict through the ConflictCallback interface.
		loginConflictReceiver = new LoginConflictReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ONCONFLICT");
		registerReceiver(loginConflictReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so each activity instance registers and
		// unregisters it once.
		unregisterReceiver(loginConflictReceiver);
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * 登录冲突回调
	 */
	@Override
	public void onLoginConflict() {
		// Both dialog buttons do the same thing, so whichever the user chooses ends the current
		// session.
		showMsgDialog(getString(R.string.tip), getString(R.string.str_relogin_tip), getString(R.string.str_logout), getString(R.string.str_relogin), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZQXmppSDK.getInstance().disconect(null);
				XmppBinderActivity.this.startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				ZQApplication.getInstance().exit();
			}

		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZQXmppSDK.getInstance().disconect(null);
				XmppBinderActivity.this.startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				ZQApplication.getInstance().exit();
			}
		});

	}

	@Override
	public void onXmppResonpse(final ZQXmppFlag flag) {
		// The response is posted to the handler, so onXmppFlag runs on the handler's thread rather
		// than the SDK's calling thread.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != flag) {
					XmppBinderActivity.this.onXmppFlag(flag);
				}
			}
		});

	}

	protected abstract void onXmppFlag(ZQXmppFlag flag);

	@Override
	public void processHandlerMessage(Message msg) {

	}

}
