/*
 * Shows the result of a QR scan, either as a web page when the intent carries "URL" or as plain
 * text when it carries "TXT". When both are present, the text wins because it is applied last.
 * Without a network connection, onCreate swaps the web view for an empty view. The web view keeps
 * links inside itself, takes its title from the page, and uses the back key to walk its history
 * before closing.
 */
package cn.garrora.zq.ui.vcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;

public class QRResultActivity extends CustomTitleActivity {
	private WebView webView;
	private TextView resultTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_agreement);
		super.onCreate(savedInstanceState);
		if (!NetworkUtils.isNetworkAvailable(this)) {
			findViewById(R.id.webview).setVisibility(View.GONE);
			findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.scan_result);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		webView = (WebView) findViewById(R.id.webview);
		resultTextView = (TextView) findViewById(R.id.resultTextView);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on, while password saving and file access are turned off for scanned
		// pages.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		if (getIntent().hasExtra("URL")) {
			String url = getIntent().getStringExtra("URL");
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			webView.loadUrl(url);
			webView.setVisibility(View.VISIBLE);
			resultTextView.setVisibility(View.GONE);
		}

		PageWebViewClient client = new PageWebViewClient();
		webView.setWebViewClient(client);
		TitleChromeClient titleClient = new TitleChromeClient();
		webView.setWebChromeClient(titleClient);
		// Checked after the URL, so a "TXT" extra hides the web view even if a URL was loaded.
		if (getIntent().hasExtra("TXT")) {
			resultTextView.setText(getIntent().getStringExtra("TXT"));
			webView.setVisibility(View.GONE);
			resultTextView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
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

	private class TitleChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty page titles are ignored, which keeps the scan-result title from initViews.
			if (!TextUtils.isEmpty(title))
				setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}

	private class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same view and returns true to mark the navigation
			// as handled.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean callSuperDispatchKeyEvent = false;
		// Only the first press of the back key is handled here. It steps back in the page history,
		// or closes the screen when there is none, and consumes the event. Repeats and other keys
		// go to the base class.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN
				&& e.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			callSuperDispatchKeyEvent = true;
		} else {
			callSuperDispatchKeyEvent = super.onKeyDown(keyCode, e);
		}
		return callSuperDispatchKeyEvent;
	}
}
