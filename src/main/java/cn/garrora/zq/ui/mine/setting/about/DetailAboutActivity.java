/*
 * Web screen that loads the about page into the inherited WebView under the about title.
 */
package cn.garrora.zq.ui.mine.setting.about;

import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

public class DetailAboutActivity extends BaseWebViewActivity {

	private static final String aboutUrl = "http://chat-api.example/hs_zqserver/getaboutus.jsp";

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	public void loadData() {
		// The page address is fixed in aboutUrl, and nothing is added to it.
		mWebView.loadUrl(aboutUrl);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.about);
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

}
