/*
 * Builds image URLs on OSS, and uploads or deletes objects there with signed HTTP requests,
 * reading bucket, keys and hosts from AppConfig on each call. An upload compresses the bitmap to
 * JPEG, names it with a fresh random key, and sends a PUT through open. open signs the request,
 * and finish rejects non-2xx responses. The asynchronous upload and the delete run on new threads,
 * while every callback is posted to the main looper through the shared handler. One instance
 * exists per process.
 */
package cn.garrora.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.garrora.zq.common.AppConfig;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

/**
 * 阿里云 OSS 存储：图片地址拼接、上传和删除。配置（bucket、accesskey、secretkey、datacenter、
 * thumbnailcenter）由启动页从 alconfig 取得，存在 AppConfig 里。
 * 原图地址为 datacenter + 对象名，缩略图为 thumbnailcenter + 对象名 + 缩放参数；
 * 上传是把对象 PUT 到原图地址，请求带 OSS 的签名头。
 */
public class OssStorage {

	private static OssStorage instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized OssStorage getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton never holds a caller's Activity.
			instance = new OssStorage(context.getApplicationContext());
		}
		return instance;
	}

	private OssStorage(Context context) {
		this.context = context;
	}

	/** 原图 */
	public String getUrl(String key) {
		return AppConfig.getInstance(context).getDataCenter() + key;
	}

	/** 头像（列表里的小图） */
	public String getAvatarUrl(String key) {
		return getThumbnailUrl(key, 120);
	}

	public String getHeadUrl(String key) {
		return getThumbnailUrl(key, 120);
	}

	public String getGroupFaceUrl(String key) {
		return getThumbnailUrl(key, 120);
	}

	/** 群头像、成员头像（群资料页） */
	public String getChatUrl(String key) {
		return getThumbnailUrl(key, 160);
	}

	/** 照片墙缩略图 */
	public String getGalleryUrl(String key) {
		return getThumbnailUrl(key, 240);
	}

	public String getPhotoUrl(String key) {
		return getThumbnailUrl(key, 240);
	}

	/** 动态图片（整屏浏览） */
	public String getDiaryUrl(String key) {
		return getThumbnailUrl(key, 720);
	}

	private String getThumbnailUrl(String key, int width) {
		// For key k and width 240 this gives the thumbnail host + k +
		// ?x-oss-process=image/resize,w_240, which asks OSS for the image scaled to that width.
		return AppConfig.getInstance(context).getThumbnailCenter() + key + "?x-oss-process=image/resize,w_" + width;
	}

	/** 同步上传（须在后台线程调用），成功返回对象名，失败返回 "" */
	public String uploadBitmap(Bitmap bitmap) {
		String key = newKey();
		try {
			put(key, compress(bitmap), null);
			return key;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 后台上传，立即返回对象名；进度、成功、失败都在主线程回调 */
	public String uploadBitmap(Bitmap bitmap, final SaveCallback callback) {
		// The key is returned before the upload ends, so holding it does not mean the object
		// exists; onSuccess or onFailure decides that.
		final String key = newKey();
		// Compression runs on the caller's thread before the worker starts, so the bitmap is not
		// read from the background thread.
		final byte[] data = compress(bitmap);
		new Thread() {
			@Override
			public void run() {
				try {
					put(key, data, callback);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The callback is called without a null check, so this overload needs
							// a non-null callback.
							callback.onSuccess(key);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(key, new OSSException(e.getMessage(), e));
						}
					});
				}
			}
		}.start();
		return key;
	}

	/** 删除已上传的对象（后台进行） */
	public void delete(final String key) {
		new Thread() {
			@Override
			public void run() {
				try {
					// An empty content type leaves the signature's type line blank and sends no
					// Content-Type header.
					finish(open("DELETE", key, ""));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void put(final String key, byte[] data, final SaveCallback callback) throws IOException {
		HttpURLConnection conn = open("PUT", key, "image/jpeg");
		try {
			conn.setDoOutput(true);
			// Fixed-length streaming sends a Content-Length header and writes the body without
			// buffering it again.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			// Writes 8192-byte chunks and posts progress after each one, so 20000 bytes report
			// 8192, 16384 and 20000.
			for (int done = 0; done < data.length;) {
				int n = Math.min(8192, data.length - done);
				out.write(data, done, n);
				done += n;
				if (callback != null) {
					final int current = done;
					final int total = data.length;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onProgress(key, current, total);
						}
					});
				}
			}
			out.close();
			// Reading the response code completes the request; finish turns a non-2xx code into an
			// IOException.
			finish(conn);
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String method, String key, String contentType) throws IOException {
		AppConfig config = AppConfig.getInstance(context);
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date());
		// The string to sign holds the method, an empty Content-MD5 line, the content type, the
		// date and /bucket/key, each on its own line. The Date header must carry exactly the same
		// date text.
		String toSign = method + "\n\n" + contentType + "\n" + date + "\n/" + config.getBucket() + "/" + key;
		HttpURLConnection conn = (HttpURLConnection) new URL(getUrl(key)).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("Date", date);
		if (contentType.length() > 0) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		// The header has the form OSS accessKey:signature, where the signature is the Base64
		// HMAC-SHA1 of that string under the secret key.
		conn.setRequestProperty("Authorization", "OSS " + config.getAccessKey() + ":" + hmacSha1(config.getSecretKey(), toSign));
		return conn;
	}

	private static void finish(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		conn.disconnect();
		// Integer division by 100 accepts every 2xx code, such as 200 and 204.
		if (code / 100 != 2) {
			throw new IOException("OSS " + conn.getRequestMethod() + " failed: HTTP " + code);
		}
	}

	private static String hmacSha1(String secret, String text) throws IOException {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String newKey() {
		// A UUID without its four hyphens gives 32 hex characters, followed by the .jpg suffix.
		return UUID.randomUUID().toString().replace("-", "") + ".jpg";
	}

	private static byte[] compress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80 is the only encoding used for uploads.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
