/*
 * Drives OssStorage through the shared AppConfig singleton. configure writes the bucket, keys and
 * two centers, then URLs are checked by prefix. An upload goes to an in-process ZQServer, whose
 * /oss/ path serves as the store. The upload test reuses one callback for a success and, after the
 * server stops, a failure, polling a two-slot result array while idling the main looper.
 */
package cn.garrora.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.server.ZQServer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 图片地址由 alconfig 的 datacenter（原图）和 thumbnailcenter（缩略图）拼成；
 * 上传把 JPEG 放到 OSS（这里是替代服务器），地址能取回同一对象，失败时回调 onFailure。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OssStorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Both tests call this first, so each sets the centers it checks.
	 */
	private void configure(String dataCenter, String thumbnailCenter) {
		AppConfig config = AppConfig.getInstance(context);
		config.setBucket("zq");
		config.setAccessKey("zq-access");
		config.setSecretKey("zq-secret");
		config.setDataCenter(dataCenter);
		config.setThumbnailCenter(thumbnailCenter);
	}

	@Test
	public void urlsComeFromTheConfiguredCenters() {
		configure("http://data.example/", "http://img.example/");
		OssStorage oss = OssStorage.getInstance(context);
		assertEquals("http://data.example/a1.jpg", oss.getUrl("a1.jpg"));
		assertTrue(oss.getAvatarUrl("a1.jpg").startsWith("http://img.example/a1.jpg"));
		assertTrue(oss.getDiaryUrl("a1.jpg").startsWith("http://img.example/a1.jpg"));
	}

	@Test
	public void uploadPutsTheImageWhereItsUrlsPoint() throws Exception {
		ZQServer server = ZQServer.start();
		configure(server.base() + "/oss/", server.base() + "/oss/");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Slot 0 gets the key from onSuccess and slot 1 the key from onFailure, so one callback
		// serves both uploads.
		final String[] result = new String[2];
		SaveCallback callback = new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				result[0] = objectKey;
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				result[1] = objectKey;
			}
		};
		try {
			String key = OssStorage.getInstance(context).uploadBitmap(bitmap, callback);
			await(result, 0);
			assertEquals(key, result[0]);
			byte[] stored = server.objects.get(key);
			// 0xFF 0xD8 is the JPEG start-of-image marker, so the bitmap was stored as JPEG.
			assertEquals((byte) 0xFF, stored[0]);
			assertEquals((byte) 0xD8, stored[1]);
			// Fetching through the thumbnail URL returns the exact stored bytes, because both
			// centers point at the same /oss/ path.
			assertArrayEquals(stored, get(OssStorage.getInstance(context).getAvatarUrl(key)));
		} finally {
			server.stop();
		}
		// Once stopped, the server no longer answers, so this upload must end in onFailure with
		// the key that uploadBitmap returned.
		String failed = OssStorage.getInstance(context).uploadBitmap(bitmap, callback);
		await(result, 1);
		assertEquals(failed, result[1]);
	}

	/**
	 * Polls up to 200 times at 25 ms each, about five seconds, idling the main looper on each pass
	 * so callbacks posted there run; fails if the slot stays null.
	 */
	private static void await(String[] result, int index) throws InterruptedException {
		for (int i = 0; i < 200 && result[index] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(result[index]);
	}

	/**
	 * Reads the whole body after asserting HTTP 200; read returns -1 at the end, which stops the
	 * loop.
	 */
	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
