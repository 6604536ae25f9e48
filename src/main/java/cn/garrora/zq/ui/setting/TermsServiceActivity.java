/*
 * Shows the registration service terms in the web view that the base class provides.
 */
package cn.garrora.zq.ui.setting;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQHttpConstant;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

/**
 * 服务条款
 * 
 */
public class TermsServiceActivity extends BaseWebViewActivity {
	/**
	 * Appends the query "type=register" to the protocol path, so the page requested is the
	 * registration variant.
	 */
	private static final String registerUrl = ZQHttpConstant.PATH_PROTOCOL + "?" + "type" + "=" + "register";

	@Override
	public void loadData() {
		setTitle(R.string.terms_service);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);// 左边按钮显示的图片
		mWebView.loadUrl(registerUrl);
	}
}
