package cn.garrora.zq.ui.vcard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.zq.widget.RichEditor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户自我介绍展示界面
 * 
 */
public class UserIntroductionActivity extends CustomTitleActivity {

	private RichEditor editor;
	private View titleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_introduction);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}
	
	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void initViews() {
		 setTitle(R.string.introduction);
	     setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
	     
	     titleLayout = findViewById(R.id.titleLayout);
	     titleLayout.setVisibility(View.GONE);
	     
		editor = (RichEditor) findViewById(R.id.editor);
		editor.setVerticalScrollBarEnabled(false);
		editor.setHorizontalScrollBarEnabled(false);
		editor.setWebChromeClient(new WebChromeClient());
		// Not focusable or clickable, so the editor only displays content.
		editor.setFocusable(false);
		editor.setClickable(false);
		WebSettings webSettings = editor.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setNeedInitialFocus(false);
		// Needed because content reaches the page only through zss_editor script calls.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	@Override
	protected void initDatas() {
		String introduction = getIntent().getStringExtra("INTRODUCTION");
		if (!TextUtils.isEmpty(introduction)) {
			introduction = sanitizeHtml(introduction.trim());
			Pattern p = Pattern.compile("(<img\\s+src=\"(oss\\:///[a-zA-Z0-9=_-]+)\"\\s*(alt=\"\"\\s*)?/?>)");  
	        Matcher m = p.matcher(introduction);  
	        // 把 oss:/// 图片地址换成真实地址，并在图片加载后自适应
	        while(m.find()){
	        	 String part = m.group(2);
	        	 String group0 = m.group(0);
	        	 // A self-closing tag gets onload inserted before "/>"; otherwise the first ">" is
	        	 // replaced and the tag becomes self-closing.
	        	 if (group0.indexOf("/>") > -1) {
	        		 group0 = group0.replace("/>", " onload=\"adapt();\"/>");
				} else {
	        		 group0 = group0.replace(">", " onload=\"adapt();\"/>");
				}
	        	 // replace rewrites every copy of the tag in the whole string. The matcher keeps
	        	 // scanning the earlier text, so a repeated tag found again no longer matches
	        	 // anything and leaves the string unchanged.
	        	 String newTag = introduction.replace(m.group(0), group0);
	        	 String avatarId = part.replace("oss:///", "");
	        	 String realPart = OssStorage.getInstance(UserIntroductionActivity.this).getUrl(avatarId);
	        	 introduction = newTag.replace(part, realPart);
	        }
			introduction = introduction.replaceAll("\n", "");
			// Backslashes are doubled before quotes are escaped; the other order would double the
			// backslash added before each quote.
			introduction = introduction.replace("\\", "\\\\").replace("'", "\\'");
			editor.loadScript("javascript:zss_editor.preview();");
			editor.loadScript("javascript:zss_editor.setHTML2('"+introduction+"');");
		}
	}

	/**
	 * 只保留不带属性的排版标签和 oss:/// 图片，其余标签的 < 转义成文字，脚本和事件属性都不会执行
	 */
	private static String sanitizeHtml(String html) {
		// Example: "<p>" and "</b>" are kept, "<p class=x>" becomes "&lt;p class=x>", and
		// "<script>" becomes "&lt;script>".
		return html.replaceAll("<(?!/?(p|br|div|span|b|i|u)\\s*/?>|img\\s+src=\"oss\\:///[a-zA-Z0-9=_-]+\"\\s*(alt=\"\"\\s*)?/?>)", "&lt;");
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

}
