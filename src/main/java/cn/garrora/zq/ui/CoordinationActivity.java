/*
 * Shows the registration page from a fixed server address in the base class's web view, with the
 * registration title set in initDatas.
 */
package cn.garrora.zq.ui;

import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

public class CoordinationActivity extends BaseWebViewActivity {
	/**
	 * The address is fixed, and no parameters are appended to it.
	 */
	private static final String registerUrl = "http://api.example/hs_zqserver/getregister.jsp";
	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initDatas() {
		setTitle(R.string.registerCoordination);
	}

	@Override
	public void loadData() {
		mWebView.loadUrl(registerUrl);
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

}
