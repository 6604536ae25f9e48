/*
 * Shows a horizontal progress dialog while ZQDownloadService downloads the package. show stores
 * the URL in DeviceInfo.APK_DOWNLOAD_URL, then starts and binds the service; on connection this
 * object becomes the binder's callback and the download begins. onResult then moves the bar or, on
 * "finish", dismisses and unbinds. As a singleton it keeps the context only between show and
 * finish.
 */
package cn.garrora.zq.dialog;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.callback.Callback;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.service.ZQDownloadService;
import cn.garrora.util.ServiceChecker;

/**
 * 下载安装包的进度对话框：由 ZQDownloadService 下载并打开安装界面，完成后对话框关闭
 */
public class DownloadDialog implements Callback {

	private static DownloadDialog instance;

	private Context context;
	private ProgressDialog dialog;

	public static DownloadDialog getInstance() {
		return instance == null ? (instance = new DownloadDialog()) : instance;
	}

	/**
	 * 服务把安装包存为它自己的文件名，fileName 不再使用
	 */
	public void show(Context context, String title, String message, String url, String fileName) {
		// 服务已在下载时只提示，和 IfunboxActivity 一样
		if (ServiceChecker.isServiceRunning(context, ZQDownloadService.class.getName())) {
			Toast.makeText(context, R.string.downloading_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		this.context = context;
		// The URL reaches the service through this static field, so it is set before the service
		// starts.
		DeviceInfo.APK_DOWNLOAD_URL = url;
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setMax(100);
		dialog.show();
		Intent intent = new Intent(context, ZQDownloadService.class);
		// Started as well as bound; the binding supplies the binder used to register the callback.
		context.startService(intent);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ZQDownloadService.DownloadBinder binder = (ZQDownloadService.DownloadBinder) service;
			// The callback is set before startDownload so the first progress update reaches the
			// dialog.
			binder.setCallback(DownloadDialog.this);
			binder.startDownload();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 服务送来进度（0-100 的 Integer）和 "finish"
	 */
	@Override
	public void onResult(Object result) {
		if (result instanceof Integer) {
			// With setMax(100) the Integer is used directly as a percentage, e.g. 42 fills 42% of
			// the bar.
			dialog.setProgress((Integer) result);
		} else if ("finish".equals(result)) {
			dialog.dismiss();
			// Unbinds with the same context that bound, then drops the reference.
			context.unbindService(connection);
			context = null;
		}
	}
}
