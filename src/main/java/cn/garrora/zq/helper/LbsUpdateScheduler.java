/*
 * Repeats a location request every five minutes on the main thread while a user is logged in. It
 * uses one shared instance whose runnable reschedules itself.
 */
package cn.garrora.zq.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;

/**
 * 登录期间定时定位并上传位置（ZQApplication 收到 UPDATA_LBS 定位结果时上传）
 */
public class LbsUpdateScheduler {

	/** 上传间隔 */
	private static final long INTERVAL = 5 * 60 * 1000;

	private static LbsUpdateScheduler instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ZQApplication app;

	private final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			// Login is checked first, so after a logout the chain ends on its next run without
			// anyone calling stop.
			if (!UserAccount.isLoggedIn(app)) {
				stopLbsUpdates();
				return;
			}
			app.requestLocation(ZqFeature.UPDATA_LBS);
			// 5*60*1000 = 300000 ms until the next run.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public static synchronized LbsUpdateScheduler getInstance() {
		if (instance == null) {
			instance = new LbsUpdateScheduler();
		}
		return instance;
	}

	public void startLbsUpdates(Context context) {
		app = (ZQApplication) context.getApplicationContext();
		// Removing first keeps a repeated start from running two chains at once; the first run
		// then happens at once.
		handler.removeCallbacks(updateTask);
		handler.post(updateTask);
	}

	public void stopLbsUpdates() {
		handler.removeCallbacks(updateTask);
	}
}
