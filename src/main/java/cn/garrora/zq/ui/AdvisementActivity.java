/*
 * Shows a web page whose address comes from the launching intent's "URL" extra. It returns to
 * MainActivity and finishes itself when the back key or the title bar's left button is pressed.
 */
package cn.garrora.zq.ui;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.garrora.zq.ui.base.BaseWebViewActivity;

import com.dalvitec.support.util.YiLog;

public class AdvisementActivity extends BaseWebViewActivity {

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void loadData() {
		// Without the extra, the web view loads nothing.
		if (getIntent().hasExtra("URL")) {
			YiLog.getInstance().i(
					"config url2:" + getIntent().getStringExtra("URL"));
			mWebView.loadUrl(getIntent().getStringExtra("URL"));
		}
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish(), the key event is still passed on to super.onKeyDown.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
