/*
 * Web screen that sets its title and loads a fixed rules page into the inherited WebView; its
 * message handler and listener hooks are empty.
 */
package cn.garrora.zq.ui.mine;

import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

/**
 * 
 * @Title: RuleActivity.java
 * @Package cn.garrora.zq.ui.mine
 *
 */
public class RuleActivity extends BaseWebViewActivity {
	private static final String RULE_URL = "http://app.example/hs_zqweb/html/zqmoney_rule.html";

	@Override
	public void processHandlerMessage(Message msg) {
		
	}

	@Override
	public void loadData() {
		mWebView.loadUrl(RULE_URL);
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.me_wobble_rule);
	}

	@Override
	protected void installListeners() {
		
	}

	@Override
	protected void uninstallListeners() {
		
	}
}
