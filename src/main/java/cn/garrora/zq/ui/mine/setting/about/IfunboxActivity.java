/*
 * Opens a fixed web home page in the inherited WebView and turns any download the page starts into
 * a run of ZQDownloadService. A download first needs network and a logged-in user. The service is
 * then started and bound, and once connected its binder receives downloadListener and is told to
 * start. If the service is already running, only a toast is shown.
 */
package cn.garrora.zq.ui.mine.setting.about;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

import cn.garrora.zq.R;
import cn.garrora.zq.callback.Callback;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.service.ZQDownloadService;
import cn.garrora.zq.ui.base.BaseWebViewActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.ServiceChecker;

public class IfunboxActivity extends BaseWebViewActivity {

	/**
	 * Set in onServiceConnected to the binder of the bound download service.
	 */
	private ZQDownloadService.DownloadBinder downloadBinder;
	private static final String homeUrl = "http://www.app-home.example/";

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	public void loadData() {
		// 设置WebView DownloadListener
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String arg0, String arg1, String arg2,
					String arg3, long arg4) {

				if (!NetworkUtils.isNetworkConnected(IfunboxActivity.this)) {
					showMsgDialog(getString(R.string.no_network));
				} else if (!UserAccount.isLoggedIn(IfunboxActivity.this)) {
					showMsgDialog(getString(R.string.have_connected));
				} else {
					// 如果服务没有被启动就绑定并启动服务；如果服务已经运行，则提示正在下载。
					if (!ServiceChecker.isServiceRunning(IfunboxActivity.this,
							"cn.garrora.zq.service.ZQDownloadService")) {
						Intent intent = new Intent(IfunboxActivity.this,
								ZQDownloadService.class);
						// startService keeps the service alive apart from any binding, and
						// BIND_AUTO_CREATE then binds to that same instance.
						startService(intent);
						bindService(intent, serviceConnection,
								Context.BIND_AUTO_CREATE);
					} else {
						showToast(R.string.downloading_tip);
					}
				}
			}
		});

		// 加载网页
		mWebView.loadUrl(homeUrl);

		// 控制在WebView内加载链接，而不是跳到外部浏览器
		mWebView.setWebViewClient(new WebViewClient());
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder iBinder) {
			// The binder is cast to ZQDownloadService.DownloadBinder, so the service's onBind must
			// return that type.
			downloadBinder = (ZQDownloadService.DownloadBinder) iBinder;
			downloadBinder.setCallback(downloadListener);
			downloadBinder.startDownload();
		}
	};

	private Callback downloadListener = new Callback() {
		@Override
		public void onResult(Object result) {
			if (result.equals("finish")) {
			}
		}
	};

	@Override
	protected void initDatas() {
		setTitle(R.string.app_name);
		setTitleBarLeftBtnText(getString(R.string.back));
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

}
