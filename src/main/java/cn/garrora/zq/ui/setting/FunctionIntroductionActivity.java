/*
 * Opens the feature introduction page in the inherited WebView, under the about title with a back
 * button.
 */
package cn.garrora.zq.ui.setting;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQHttpConstant;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

public class FunctionIntroductionActivity extends BaseWebViewActivity {

	/**
	 * The protocol path with the query type=aboutus appended.
	 */
	private final static String INTRO_URL = ZQHttpConstant.PATH_PROTOCOL + "?"
			+ "type" + "=" + "aboutus";

	@Override
	public void loadData() {
		setTitle(R.string.about_zq);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		mWebView.loadUrl(INTRO_URL);
	}

}
