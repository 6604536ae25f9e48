/*
 * Tests the update download service end to end. A 50000-byte payload is published in the test
 * server's object store, and the service's download URL is pointed at it. A callback set on the
 * bound binder collects every value the service reports. When the run ends, the last two callback
 * values must be 100 and then "finish". There must also be an install intent whose data reads back
 * as the same bytes, and the service must have stopped itself.
 */
package cn.garrora.zq.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrora.zq.callback.Callback;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.Screens;

/**
 * 下载新版本安装包：回调收到进度和 "finish"，文件内容与服务器上的一致，并打开安装界面
 */
@RunWith(RobolectricTestRunner.class)
public class ZQDownloadServiceTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void downloadsApkAndOpensInstaller() throws Exception {
		byte[] apk = new byte[50000];
		// Each byte is its index cast to byte, so the content cycles through all 256 values and a
		// truncated or reordered copy fails the array comparison.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		backend.server.objects.put("apk/ZQ.apk", apk);
		// This is a static field, so it is assigned before startDownload runs; the URL ends with
		// the same key the payload was stored under.
		DeviceInfo.APK_DOWNLOAD_URL = backend.server.base() + "/oss/apk/ZQ.apk";

		ZQDownloadService service = Robolectric.buildService(ZQDownloadService.class).create().get();
		// onBind is called directly instead of through bindService, and its result must be a
		// DownloadBinder for the cast to succeed.
		ZQDownloadService.DownloadBinder binder = (ZQDownloadService.DownloadBinder) service.onBind(new Intent());
		final List<Object> results = new ArrayList<Object>();
		binder.setCallback(new Callback() {
			@Override
			public void onResult(Object param) {
				results.add(param);
			}
		});
		binder.startDownload();
		// The result of the wait is not asserted; a timeout shows up in the assertions below
		// instead.
		Screens.idleUntil(() -> results.contains("finish"));

		assertEquals("finish", results.get(results.size() - 1));
		// The expected 100 is boxed to an Integer, so progress must be reported as an Integer for
		// equals to match.
		assertEquals(100, results.get(results.size() - 2));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The bytes are read through the content resolver with the intent's URI, which proves that
		// the installer can open the exact file it was handed.
		assertArrayEquals(apk, RuntimeEnvironment.getApplication().getContentResolver()
				.openInputStream(install.getData()).readAllBytes());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
