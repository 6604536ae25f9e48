/*
 * Shows a web page in a WebView under the custom title bar, with a progress bar and an empty
 * layout for when there is no network. Subclasses supply loadData(), which initViews calls only
 * while the network is available. The chrome client records the first loaded URL, without its
 * query, as mMainKey. Back presses from the title bar or the back key step back inside the WebView
 * only while the current URL does not contain that key; otherwise they finish the activity.
 */
package cn.garrora.zq.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.garrora.zq.R;
import cn.garrora.util.NetworkUtils;

import com.dalvitec.support.util.YiLog;

/**
 * H5页面展示的基Activity
 */
public abstract class BaseWebViewActivity extends CustomTitleActivity {

    protected WebView mWebView;

    protected ProgressBar mProgressBar;

    public abstract void loadData();

    /**
     * Stays true until the first non-empty URL is reported, so mMainKey is captured only once.
     */
    private boolean isFirst = true;

    /**
     * When true, the next back step inside the WebView clears it and hides the right text button.
     */
    protected boolean isJsCall = false;

    protected boolean isSetTitle = true;

    protected String mMainKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because CustomTitleActivity.onCreate adds
        // the stored content view and throws if none was set.
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        setTitleBarLeftBtnText(getString(R.string.back));

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);// 可用JS
        settings.setBuiltInZoomControls(true);// 显示放大缩小 controler
        settings.setSupportZoom(true);// 可以缩放
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);// 任意比例缩放
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        settings.setAllowFileAccess(true);// 设置可以访问文件

        mWebView.setWebViewClient(new BaseWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        // When offline, the page and progress bar are hidden and emptyLayout is shown; loadData is
        // not called until loadData(View) retries.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mProgressBar.setVisibility(View.GONE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    @Override
    public void onTitleBarLeftBtnClick(View view) {
        // The title button and the back key use the same test, so both behave alike.
        if (mWebView.canGoBack() && isBack(mWebView.getUrl())) {
            if (isJsCall) {
                isJsCall = false;
                getTitleBarRightBtnText().setVisibility(View.GONE);
            }
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onTitleBarLeftImgBtnClick(View view) {
        onTitleBarLeftBtnClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && isBack(mWebView.getUrl())) {
            if (isJsCall) {
                isJsCall = false;
                getTitleBarRightBtnText().setVisibility(View.GONE);
            }
            mWebView.goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    class BaseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            YiLog.getInstance().i("base web url:" + url);
            // Every link is loaded in this same WebView; returning true tells the WebView the load
            // was handled here.
            view.loadUrl(url);
            return true;
        }
    }

    public boolean isBack(String url) {
        // True when no main key is known yet or the URL does not contain it. For example, if the
        // first URL is page?id=1 the key is page, so at page?id=2 this is false and back closes
        // the activity instead of going back.
        return TextUtils.isEmpty(mMainKey) || (url.indexOf(mMainKey) == -1);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            YiLog.getInstance().i("url:" + view.getUrl());
            try {
                if (isFirst) {
                    if (!TextUtils.isEmpty(view.getUrl())) {
                        // Strips the query: for page?id=1 the index is 4, and mMainKey becomes
                        // page.
                        int index = view.getUrl().indexOf("?");
                        if (index != -1) {
                            mMainKey = view.getUrl().subSequence(0, index).toString();
                            isFirst = false;
                        } else {
                            mMainKey = view.getUrl();
                            isFirst = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // At 100 the title is taken from the page unless isSetTitle is false, and the bar is
            // hidden. Any other value re-shows the bar if it was hidden and updates its progress.
            if (newProgress == 100) {
                if (isSetTitle) {
                    setTitle(view.getTitle());
                }
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == mProgressBar.getVisibility()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);

            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Retry path: once the network is back, it swaps emptyLayout for the WebView and calls
     * loadData(); otherwise nothing changes.
     */
    public void loadData(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.emptyLayout).setVisibility(View.GONE);
            findViewById(R.id.webview).setVisibility(View.VISIBLE);
            loadData();
        }
    }

}
