/*
 * A promoter opens the promotion screen and gets the promoter page with their uid. A call from
 * that page through the "zq" JavaScript bridge then opens the card of the person passed in. The
 * bridge method is checked for the annotation that lets page scripts reach it.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 推广：推广员打开推广页，在页上点一个被推广的人打开他的资料
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void promoterOpensPromotedPerson() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000081", "secret81");
		// The promoter flag is set directly on my server record before the screen asks for my
		// status.
		backend.server.users.get(uid).set("isectensioner", 1);
		ExtensionActivity extension = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ExtensionActivity.class));
		WebView web = (WebView) extension.findViewById(R.id.webview);
		Screens.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://portal.example/web/html/generalize.html?uid=" + uid, shadowOf(web).getLastLoadedUrl());

		// The bridge object is fetched from the web view under the name the page uses to call it.
		ExtensionActivity.DemoJavaScriptInterface page = (ExtensionActivity.DemoJavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("zq");
		// A page can call only the bridge's annotated methods.
		assertTrue(page.getClass().getMethod("jpromte", String.class, int.class).isAnnotationPresent(JavascriptInterface.class));
		// The call passes the person's uid as a string together with an int argument.
		page.jpromte("100777", 1);
		// The bridge call arrives outside the UI thread's queue, so the main looper is idled
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent person = shadowOf(extension).getNextStartedActivity();
		assertEquals(PersonalDetailsActivity.class.getName(), person.getComponent().getClassName());
		// The person's uid reaches the card as the subuid extra, the same input that openCard
		// uses.
		assertEquals("100777", person.getStringExtra("subuid"));
	}
}
