/*
 * Robolectric test that a download begun inside the app-home web page starts the download service.
 * It opens the page from the About screen, fires the WebView's download listener by hand and reads
 * the next service start.
 */
package cn.garrora.zq.ui.mine.setting.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.service.ZQDownloadService;
import cn.garrora.zq.ui.mine.setting.AboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 应用之家：在“关于”页打开应用之家网页，网页里点下载时启动下载服务取安装包
 */
@RunWith(RobolectricTestRunner.class)
public class IfunboxActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void downloadFromPageStartsDownload() throws Exception {
		Screens.logIn(backend.server, "13900000121", "secret121");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).getNextStartedService(); // ZQService, which the app's start asks for
		AboutActivity about = Screens.open(new Intent(app, AboutActivity.class));
		about.findViewById(R.id.ifunboxTxt).performClick();
		IfunboxActivity ifunbox = Screens.next(about);
		WebView page = (WebView) ifunbox.findViewById(R.id.webview);

		// Calls the listener the activity set on the WebView, as the page would, with a package
		// archive URL on the test server.
		shadowOf(page).getDownloadListener().onDownloadStart(backend.server.base() + "/ZQ.apk", "Mozilla/5.0",
				"attachment", "application/vnd.android.package-archive", 1024);
		// The earlier service start was already taken off the queue, so the next started service
		// has to be the download one.
		assertEquals(ZQDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
