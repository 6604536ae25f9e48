/*
 * Drives the share-to-earn web page. After logging one user in and registering a second, it opens
 * the share screen and reads the URL loaded into its WebView. It then calls the page's JavaScript
 * bridge directly, as the page itself would. A share call must turn the title's right button into
 * the share button, and a chat call with the second user's uid must start a chat screen that
 * carries that uid and nickname.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.news.ChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 分享赚钱：页面带上自己加密的 uid；页上给出分享内容后出现“分享”按钮，点页上的人打开与他的聊天
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void pageSharesAndOpensChat() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000083", "secret83");
		String other = Screens.signUp(backend.server, "13800000084", "pw", "nickname", "阿强");
		ShareActivity share = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
		WebView web = (WebView) share.findViewById(R.id.webview);
		// The uid query parameter is compared after DesCipher.decrypt, so the page must receive
		// the logged-in uid in encrypted form. The tid parameter is expected to be "-1".
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("-1", page.getQueryParameter("tid"));
		assertEquals(uid, DesCipher.decrypt(page.getQueryParameter("uid")));

		// The bridge is looked up under the name "zq", so the screen must register it on the
		// WebView under that name.
		ShareActivity.DemoJavaScriptInterface bridge = (ShareActivity.DemoJavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("zq");
		bridge.jshare("众圈", "一起赚众圈币", "http://server.example/share.html", "");
		// The button text is checked only after the main looper has run its queued tasks, because
		// that is when the share call's effect appears.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(share.getString(R.string.wobbleShare), ((Button) share.findViewById(R.id.titleRightBtn)).getText().toString());
		share.findViewById(R.id.titleRightBtn).performClick();

		bridge.jchat(other, 0);
		// The chat screen is not started at once, so the test waits until a started activity is
		// pending before taking it.
		assertTrue(Screens.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null));
		Intent chat = shadowOf(share).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getStringExtra("userId"));
		assertEquals("阿强", chat.getStringExtra("NICKNAME"));
	}
}
