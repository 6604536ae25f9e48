/*
 * Shows the privacy statement by loading the protocol page with type=privacy into the base class's
 * web view.
 */
package cn.garrora.zq.ui.vcard;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQHttpConstant;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

public class PrivactyItemActivity extends BaseWebViewActivity {
	private final static String privacyUrl = ZQHttpConstant.PATH_PROTOCOL + "?" + "type" + "=" + "privacy";
	
	@Override
	public void loadData() {
		setTitle(R.string.privacy_statement);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		
		mWebView.loadUrl(privacyUrl);
	}
	
}
