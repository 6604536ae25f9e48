/*
 * Checks the wallet screens, which show server pages in a web view. The wallet's URL must carry
 * the logged-in uid in encrypted form, and its page must show the starting coin balance. The
 * details screen reached through the title's right button must list the sign-up credit. The shared
 * page helper turns each screen's last loaded URL into the HTML the local server returns for it.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import cn.garrora.util.DesCipher;
import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的钱包：页面显示自己的众圈币余额，“明细”打开的页面列出每笔收支
 */
@RunWith(RobolectricTestRunner.class)
public class MyMoneyActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** What the page that the screen's web view loaded shows, as the server replacement serves it. */
	static String page(ZQServer server, android.app.Activity screen) throws Exception {
		// Robolectric's web view loads nothing, so the URL the screen asked for is read from its
		// shadow and fetched again from the local server.
		Uri url = Uri.parse(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		// Only the encoded path and query are kept and joined to the local server's base, so the
		// host the app used plays no part.
		try (InputStream in = new URL(server.base() + url.getEncodedPath() + "?" + url.getEncodedQuery()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void walletShowsBalanceAndDetails() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000042", "secret42");
		MyMoneyActivity money = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyMoneyActivity.class));
		String url = shadowOf((WebView) money.findViewById(R.id.webview)).getLastLoadedUrl();
		// The uid parameter is encrypted, so it must decrypt back to the uid returned by login.
		assertEquals(uid, DesCipher.decrypt(Uri.parse(url).getQueryParameter("uid")));
		assertTrue(page(backend.server, money).contains("众圈币余额：" + ZQServer.START_COINS));

		money.findViewById(R.id.titleRightBtn).performClick();
		RecentDetailActivity detail = Screens.next(money);
		// A new account's one entry is the registration credit: a table cell for sign-up, then "+"
		// and START_COINS.
		assertTrue(page(backend.server, detail).contains("注册</td><td>+" + ZQServer.START_COINS));
	}
}
