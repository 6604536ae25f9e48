/*
 * Web screen that loads the terms-of-service page into the inherited WebView under the
 * termsServices title.
 */
package cn.garrora.zq.ui.mine.setting.about;

import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

public class TermsServiceActivity extends BaseWebViewActivity {
	
	private static final String termsUrl = "http://chat-api.example/hs_zqserver/getregister.jsp";
	
	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	public void loadData() {
		// isSetTitle is an inherited flag, cleared here before the page loads; its effect comes
		// from BaseWebViewActivity.
		isSetTitle = false;
		mWebView.loadUrl(termsUrl);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.termsServices);
	}

	@Override
	protected void installListeners() {
		
	}

	@Override
	protected void uninstallListeners() {
		
	}

}
