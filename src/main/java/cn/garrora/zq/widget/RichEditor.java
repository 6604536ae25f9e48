/*
 * A web view that loads a fixed HTML page with an editable content div and runs scripts against
 * it. Scripts that arrive before the page has finished loading are queued.
 */
package cn.garrora.zq.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示富文本（HTML）的 WebView。页面里的 zss_editor：preview() 转为只读，setHTML2(html) 放入内容；
 * adapt() 让图片不超出页宽。页面载入前传来的脚本先排队，载入后依次执行
 */
@SuppressLint("SetJavaScriptEnabled")
public class RichEditor extends WebView {

	private static final String PAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/><script>"
			+ "var zss_editor={preview:function(){document.getElementById('content').contentEditable=false;},"
			+ "setHTML2:function(html){document.getElementById('content').innerHTML=html;adapt();}};"
			+ "function adapt(){var a=document.images;for(var i=0;i<a.length;i++){a[i].style.maxWidth='100%';}}"
			+ "</script></head><body><div id=\"content\" contenteditable=\"true\"></div></body></html>";

	private boolean loaded;
	private final List<String> pending = new ArrayList<String>();

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Queued scripts run in arrival order once the first load finishes; later calls
				// run at once, since loaded stays true.
				loaded = true;
				for (String script : pending) {
					loadUrl(script);
				}
				pending.clear();
			}
		});
		// The page is loaded from the string, so onPageFinished fires for it and drains the queue.
		loadDataWithBaseURL(null, PAGE, "text/html", "utf-8", null);
	}

	/** 执行一段 "javascript:..." 脚本 */
	public void loadScript(String script) {
		// Scripts must be javascript: URLs, since they go through loadUrl.
		if (loaded) {
			loadUrl(script);
		} else {
			pending.add(script);
		}
	}
}
