/*
 * Shows the official website in the inherited WebView and turns any download the page starts into
 * the app's download dialog.
 */
package cn.garrora.zq.ui.setting;

import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.DownloadDialog;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

public class OfficeWebActivity extends BaseWebViewActivity {
	private static final String HOME_URL = "http://www.official-site.example/";

	@Override
	public void loadData() {
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Every download is offered under the fixed file name zq.apk, whatever the URL
				// serves.
				DownloadDialog.getInstance().show(
						OfficeWebActivity.this,
						getResources().getString(R.string.is_downloading),
						getResources().getString(R.string.is_waitting), url,
						"zq.apk");
			}
		});
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		mWebView.loadUrl(HOME_URL);
		// With a WebViewClient set, links the page follows load inside this WebView instead of an
		// outside browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

}
