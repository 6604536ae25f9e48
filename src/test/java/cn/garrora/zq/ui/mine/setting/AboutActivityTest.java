/*
 * Tests the update check on the about screen against the test backend. The first check runs with
 * no newer version and expects the "latest" toast. The server version is then raised, and the
 * second check must show a confirm dialog. Confirming must start the download service, which
 * fetches the package held under apk/ZQ.apk and starts a view intent for an Android package whose
 * content reads back the same bytes. The download service is created through Robolectric and
 * registered as the bound service before the about screen opens.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.service.ZQDownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 检查更新：服务器上没有新版本时提示已是最新；有新版本时询问，确认后下载服务取回新安装包并打开安装
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void checkForUpdateAndDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// These bytes are stored on the server as the package, and the last assertion compares the
		// install intent's content against them byte for byte.
		byte[] apk = { 'P', 'K', 3, 4, 9 };
		backend.server.objects.put("apk/ZQ.apk", apk);
		ZQDownloadService service = Robolectric.setupService(ZQDownloadService.class);
		ShadowApplication shadowApp = shadowOf(app);
		// Taking this earlier service start off the queue means the later getNextStartedService
		// call sees the download service instead.
		shadowApp.getNextStartedService(); // ZQService, which the app's start asks for
		// Binding to ZQDownloadService now hands out the binder of the instance built above, so
		// the about screen works with that object.
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, ZQDownloadService.class),
				service.onBind(null));
		AboutActivity about = Screens.open(new Intent(app, AboutActivity.class));

		about.findViewById(R.id.updateLayout).performClick();
		String latest = about.getString(R.string.has_no_newversion);
		// The toast text is compared against has_no_newversion and polled until it matches,
		// because the check does not finish within the click.
		assertTrue(Screens.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast())));

		// Setting version 1.1 with versioncode 2 is what makes the second check show the
		// has_newversion dialog asserted below.
		backend.server.version.set("version", "1.1", "versioncode", 2);
		about.findViewById(R.id.updateLayout).performClick();
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(about.getString(R.string.has_newversion),
				((TextView) ask.findViewById(com.dalvitec.support.R.id.msg_dialog_title)).getText().toString());
		ask.findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		// The download service start must be queued as soon as the dialog's right button is
		// clicked, because no idling happens in between.
		assertEquals(ZQDownloadService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		assertTrue(Screens.idleUntil(() -> shadowApp.peekNextStartedActivity() != null));
		// The install intent is read from the application's started-activity queue, not the about
		// screen's.
		Intent install = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The content resolver opens the intent's data URI, and readAllBytes must return exactly
		// the stored package bytes.
		assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
	}
}
