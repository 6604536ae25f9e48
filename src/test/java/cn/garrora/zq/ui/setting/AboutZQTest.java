/*
 * Exercises the about screen and the pages it leads to, with no login. The row helper walks up
 * from the first view showing a label to its nearest clickable ancestor, so about rows are clicked
 * by their visible text. shownPage requests the last URL a web view loaded from the backend, using
 * only its path and query, so page checks compare what the server serves for that request. The
 * official-site test calls the web view's download listener directly and searches the started
 * services for ZQDownloadService.
 */
package cn.garrora.zq.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.service.ZQDownloadService;
import cn.garrora.zq.ui.photowall.PhotoWallActivityTest;
import cn.garrora.zq.ui.vcard.PrivactyItemActivity;
import cn.garrora.zq.ui.vcard.ZQTeamActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 关于（X）与几个展示页，不用登录：关于页显示版本号，四行分别打开意见反馈、功能介绍、官网和服务条款；功能介绍、服务条款、
 * 隐私声明各显示服务器上对应的文档页；官网页打开官网，点其中的下载由下载服务取安装包；团队页显示团队介绍
 */
@RunWith(RobolectricTestRunner.class)
public class AboutZQTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * One application instance serves every intent and resource lookup in the tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the text of the title bar that each of these screens shows.
	 */
	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.titleBarTitle)).getText().toString();
	}

	/** The clickable row under the root that holds a text view showing the text. */
	private static View row(View root, String text) {
		View view = text(root, text);
		// A view that is itself clickable is returned as it is, and a null from text passes
		// straight through.
		while (view != null && !view.isClickable()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The first view under the root that shows the text, or null. */
	private static View text(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The page the web screen asked for, as the server answers its path and query. */
	private String shownPage(Activity screen) throws Exception {
		// The web view is not rendered; the shadow only records the last URL it was asked to load.
		Uri asked = Uri.parse(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		// Only the path and query of the loaded URL are kept and joined to the backend's base, so
		// the host in that URL plays no part; the stream is closed by try-with-resources.
		try (InputStream in = new URL(backend.server.base() + asked.getPath() + "?" + asked.getQuery()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aboutShowsVersionAndOpensItsPages() throws Exception {
		AboutZQ about = Screens.open(new Intent(app, AboutZQ.class));
		// The label must be "version" followed directly by the package's versionName, with no
		// space.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("version" + version, ((TextView) about.findViewById(R.id.versionTxt)).getText().toString());
		View root = about.findViewById(android.R.id.content);
		// rows and opens are parallel arrays: clicking the row labelled rows[i] must start
		// opens[i].
		int[] rows = { R.string.suggest_feedback, R.string.lay_function_intro, R.string.lay_official_web, R.string.terms_service };
		Class<?>[] opens = { FeedbackActivity.class, FunctionIntroductionActivity.class, OfficeWebActivity.class,
				TermsServiceActivity.class };
		for (int i = 0; i < rows.length; i++) {
			row(root, about.getString(rows[i])).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			assertEquals(opens[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void documentPagesShowTheirText() throws Exception {
		Activity intro = Screens.open(new Intent(app, FunctionIntroductionActivity.class));
		Activity terms = Screens.open(new Intent(app, TermsServiceActivity.class));
		Activity privacy = Screens.open(new Intent(app, PrivactyItemActivity.class));
		assertEquals(intro.getString(R.string.about_zq), title(intro));
		assertEquals(terms.getString(R.string.terms_service), title(terms));
		assertEquals(privacy.getString(R.string.privacy_statement), title(privacy));
		// Each page is identified by a fragment of its HTML title element.
		assertTrue(shownPage(intro).contains("<title>关于"));
		assertTrue(shownPage(terms).contains("<title>用户协议"));
		assertTrue(shownPage(privacy).contains("<title>隐私"));
		for (Activity page : new Activity[] { intro, terms, privacy }) {
			// Each page must close after a tap on its back arrow.
			PhotoWallActivityTest.tapArrow(page);
			assertTrue(Screens.idleUntil(page::isFinishing));
		}
	}

	@Test
	public void officialSiteDownloadsTheApp() throws Exception {
		OfficeWebActivity site = Screens.open(new Intent(app, OfficeWebActivity.class));
		WebView web = (WebView) site.findViewById(R.id.webview);
		// The site screen loads a fixed URL rather than one from the backend.
		assertEquals("http://www.official-site.example/", shadowOf(web).getLastLoadedUrl());
		String apk = backend.server.base() + "/apk/ZQ.apk";
		// Calls the listener as a WebView would for an APK served by the backend, with empty user
		// agent and content disposition and a content length of 5.
		shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 5);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent download = shadowOf(app).getNextStartedService();
		// Other services may have been started earlier, so started-service intents are taken off
		// one by one until one targets ZQDownloadService; if none remain, download is null and the
		// next line fails.
		while (download != null && !ZQDownloadService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService();
		}
		assertEquals(ZQDownloadService.class.getName(), download.getComponent().getClassName());
	}

	@Test
	public void teamPageShowsTheTeam() throws Exception {
		ZQTeamActivity team = Screens.open(new Intent(app, ZQTeamActivity.class));
		assertEquals(team.getString(R.string.zq_team), title(team));
		// The team text must appear in the page content, not only in the title.
		assertTrue(text(team.findViewById(android.R.id.content), team.getString(R.string.zq_team)) != null);
	}
}
