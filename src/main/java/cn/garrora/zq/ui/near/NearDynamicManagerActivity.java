/*
 * Shows a web page in the base web view screen, loading the URL extra with the TITLE extra as its
 * title. When SHAREABLE is 1, a share button appears on the title bar, and tapping it passes the
 * SHAREAURL value and the share text to ShareHelper after the base handler runs.
 */
package cn.garrora.zq.ui.near;

import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ShareType;
import cn.garrora.zq.ui.base.BaseWebViewActivity;
import cn.garrora.util.ShareHelper;

public class NearDynamicManagerActivity extends BaseWebViewActivity {
	private int shareable;
	private String shareUrl;

	@Override
	public void processHandlerMessage(Message msg) {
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
	public void loadData() {
		String path = getIntent().getExtras().getString("URL");
		String title = getIntent().getStringExtra("TITLE");
		shareUrl=getIntent().getStringExtra("SHAREAURL");
		shareable= getIntent().getIntExtra("SHAREABLE", 0);
		setTitle(title);
		// SHAREABLE defaults to 0 when it is absent, which leaves the share button off.
		if(shareable==1){
		setTitleBarRightBtnText(getString(R.string.wobbleShare));
		}
		mWebView.loadUrl(path);
	}
	
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		// 右上角分享
		if (shareable == 1) {
			ShareHelper.getInstance(this).share(shareUrl,
					getString(R.string.share_content), null,
					ShareType.SHARE_TOP_ACTIVITY, shareUrl);
		}
	}
}
