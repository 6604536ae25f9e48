/*
 * Loads a per-user detail web page into the inherited WebView, passing the current user's uid
 * through DesCipher.encrypt as the uid query parameter. If encryption throws, the exception is
 * printed and the page still loads with whatever encodeUid holds.
 */
package cn.garrora.zq.ui.mine;

import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.BaseWebViewActivity;
import cn.garrora.util.DesCipher;

/**
 * 
 * @Title: RecentDetailActivity.java
 * @Package cn.garrora.zq.ui.mine
 *
 */
public class RecentDetailActivity extends BaseWebViewActivity {

	private String encodeUid;
	private static final String DETAIL_URL = "http://app.example/hs_zqweb/html/zqmoney_detailed.html";
	@Override
	public void processHandlerMessage(Message msg) {
		
	}

	@Override
	public void loadData() {
		UserAccount ua = UserAccount.getCurrent(this);
		try {
			encodeUid = DesCipher.encrypt(ua.getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.loadUrl(DETAIL_URL+"?uid="+encodeUid);
		
	}

	@Override
	protected void initDatas() {
		setTitle(R.string.recentDetail);
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
		
	}

}
