/*
 * A bound client sets a callback through DownloadBinder and then calls startDownload. FinalHttp
 * writes the package into a cache file and reports progress as it loads. On success the service
 * reports "finish", opens the package installer and stops itself; on failure it stops without
 * telling the callback.
 */
package cn.garrora.zq.service;

import java.io.File;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import cn.garrora.zq.callback.Callback;
import cn.garrora.zq.common.DeviceInfo;

/**
 * 下载新版本安装包（DeviceInfo.APK_DOWNLOAD_URL），完成后打开安装界面并结束服务。
 * 回调依次收到下载进度（0-100 的 Integer）和 "finish"。
 */
public class ZQDownloadService extends Service {

	private final DownloadBinder binder = new DownloadBinder();
	private Callback callback;
	/**
	 * Set when a download begins and cleared on success or failure, so a second startDownload
	 * during a running download returns at once.
	 */
	private boolean downloading;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {

		public void setCallback(Callback callback) {
			ZQDownloadService.this.callback = callback;
		}

		public void startDownload() {
			if (downloading) {
				return;
			}
			downloading = true;
			// Uses the external cache directory when one is available, otherwise the internal
			// cache, always under the same file name.
			final File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "ZQ.apk");
			new FinalHttp().download(DeviceInfo.APK_DOWNLOAD_URL, apk.getAbsolutePath(),
					new AjaxCallBack<File>() {
						@Override
						public void onLoading(long count, long current) {
							// The count > 0 check avoids dividing by zero while the total size is
							// unknown; for example current 512 of count 2048 reports 25.
							if (callback != null && count > 0) {
								callback.onResult(Integer.valueOf((int) (current * 100 / count)));
							}
						}

						@Override
						public void onSuccess(File file) {
							downloading = false;
							if (callback != null) {
								callback.onResult("finish");
							}
							Intent install = new Intent(Intent.ACTION_VIEW);
							// 7.0 起安装界面读不到本应用目录里的 file:// 文件，交给它 content:// 并授予读权限
							Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(ZQDownloadService.this,
									"cn.garrora.zq.fileprovider", file) : Uri.fromFile(file);
							install.setDataAndType(uri, "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(install);
							// The service ends once the installer is launched, so a later download
							// needs a fresh bind.
							stopSelf();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							downloading = false;
							stopSelf();
						}
					});
		}
	}
}
