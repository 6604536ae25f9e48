/*
 * Application subclass that sets up the app's libraries at start and owns a shared, on-demand
 * location service. initialize runs once per process; in a process whose name contains ":remote"
 * it returns right after storing the static context and instance, otherwise it silences logging,
 * initialises chat, location, image loading, map and sharing, records version and network info,
 * starts ZQService and, for a logged-in user, starts scheduled LBS updates. requestLocation either
 * rebroadcasts a fix younger than 30 seconds or starts the location client; LocationReceiver then
 * uploads the fix and, unless the request type is UPDATA_LBS, caches and broadcasts it before
 * stopping the client. The locating flag and lastLocationTime tie these two paths together.
 */
package cn.garrora.zq.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.garrora.zq.R;
import cn.garrora.zq.common.BroadcastActions;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.helper.LbsUpdateScheduler;
import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.service.ZQService;
import cn.garrora.util.BroadcastUtils;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chatuidemo.DemoHelper;
import com.dalvitec.support.app.YiApplication;
import com.dalvitec.support.common.YiCrashHandler;
import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ZQApplication extends YiApplication {

	private LocationClient locationClient;
	private LocationReceiver locationListener;
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "bd09ll";
	/**
	 * Cached last fix; null means none yet, or that requestLocation cleared it as stale.
	 */
	private LocationBean lastLocation = null;
	/**
	 * Feature of the request in flight; it is sent with the broadcast, and UPDATA_LBS suppresses
	 * caching and broadcasting in the receiver.
	 */
	private ZqFeature updateType;
	private List<TagBean> myTagList;
	private boolean mIsNewVersion;
	/**
	 * Time in ms of the last callback, success or failure; starting at 0 makes the first request
	 * always start the client, since now minus 0 exceeds 30 seconds.
	 */
	private long lastLocationTime;
	/**
	 * True from locationClient.start() until the next callback; blocks a second start, and if set
	 * again within the 200 ms stop delay it keeps the client running.
	 */
	private boolean locating = false;
	private boolean lbsUploading = false;
	private boolean lbsPending = false;
	/**
	 * Set before the :remote check, so it is available in every process, as is instance.
	 */
	public static Context appContext;
	private boolean lbsEnabled = true;
    private static ZQApplication instance;
	@Override
	protected void initialize() {
		super.initialize();
		appContext = this;
        instance = this;
		if (getProcessName(this).contains(":remote")) {
			return;
		}
		// 关闭日志
		disableYiLogging();
		// 设置崩溃日志存储路径
		YiCrashHandler.setLogPath(StoragePaths.scrapPath + "/");
		// 初始化环信平台
		DemoHelper.getInstance().init(appContext);
		// 初始化百度定位
		initLocationClient();
		// 初始化图片加载器
		initImageLoader();
		// 初始化百度地图
		SDKInitializer.initialize(this);
		// 初始化共享
		ShareSDK.initSDK(this);
		// Both share timeouts are 20000 ms, that is 20 seconds.
		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);

		initAppInfo();
		// XMPP 的后台服务（有记下的帐号时自动登录）
		startService(new Intent(this, ZQService.class));
		// 如果已登录,开始进行定位
		if (UserAccount.isLoggedIn(getApplicationContext()))
			LbsUpdateScheduler.getInstance().startLbsUpdates(this);
	}

	private void disableYiLogging() {
		// Every YiLog level is turned off, errors included.
		YiLog.ENABLE_DEBUG = false;
		YiLog.ENABLE_ERROR = false;
		YiLog.ENABLE_INFO = false;
		YiLog.ENABLE_VERBOSE = false;
		YiLog.ENABLE_WARN = false;
	}

	// 初始化百度定位
	private void initLocationClient() {

		locationClient = new LocationClient(this);
		locationListener = new LocationReceiver();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setLocationMode(locationMode);// 高精度
		locationOption.setCoorType(coorType);// 坐标系
		// The 5000 ms span asks for repeated fixes, but LocationReceiver stops the client after
		// each callback unless a new request is pending.
		locationOption.setScanSpan(5000);// 间隔
		locationOption.setIsNeedAddress(true);
		locationClient.setLocOption(locationOption);
		lastLocationTime = 0;
	}

	/**
	 * Handles each callback from the location client: the four listed loc types count as a usable
	 * fix, anything else as failure.
	 */
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			int errorCode = location.getLocType();
			if (errorCode == 61 || errorCode == 65 || errorCode == 66 || errorCode == 161) {
				// The fix is uploaded on every success, including UPDATA_LBS requests that are
				// neither cached nor broadcast.
				uploadLocation(location);
				if (updateType != ZqFeature.UPDATA_LBS) {
					// The cached LocationBean is reused and overwritten, and created only on the
					// first fix.
					if (lastLocation == null) {
						lastLocation = new LocationBean();
					}
					LocationBean location1 = lastLocation;
					YiLog.getInstance().i("location:" + String.valueOf(updateType));
					location1.setAddress(location.getAddrStr());
					location1.setLongitude(location.getLongitude());
					location1.setLatitude(location.getLatitude());
					location1.setRadius(location.getRadius());
					location1.setCity(location.getCity());
					location1.setProvince(location.getProvince());

					BroadcastUtils.sendLocationBroadcast(getApplicationContext(),
							"BROAD_LBS_UPDATE", lastLocation, updateType);

				}
			} else {
				YiLog.getInstance().i("location error");
				if (updateType != ZqFeature.UPDATA_LBS) {
					// On failure an error broadcast goes out only when the network is available;
					// with no network the requester hears nothing.
					if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						BroadcastUtils.sendErrorBroadcast(getApplicationContext(),
								"BROAD_LBS_UPDATE", updateType);
					}

				}
			}
			// The stop is deferred 200 ms on a Handler of the calling thread; a requestLocation in
			// that window sets locating again and the client keeps running for it.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!locating) {// 新的定位请求在等这个客户端时不停
						locationClient.stop();
					}
				}
			}, 200);
			// The timestamp is updated on failures too, so a lastLocation from an earlier success
			// counts as fresh for another 30 seconds.
			lastLocationTime = System.currentTimeMillis();
			locating = false;
		}
	}

	/** 关掉所有界面（BaseActivity 收到后结束） */
	public void exit() {
		sendBroadcast(new Intent(BroadcastActions.ACTION_NOTIFICATION_EXIT));
	}

	/** 附近求助与服务的定位 */
	public void requestLocation() {
		requestLocation(ZqFeature.NEAR_HELP);
	}

	/** 本次运行中“我的标签” */
	public List<TagBean> getMyTagList() {
		// Created on first call and kept for the process lifetime; every caller gets the same
		// mutable list.
		if (myTagList == null) {
			myTagList = new ArrayList<TagBean>();
		}
		return myTagList;
	}

	public void setmIsNewVersion(boolean isNewVersion) {
		mIsNewVersion = isNewVersion;
	}

	/**
	 * Synchronized so two callers cannot both see locating false and start the client twice. E.g.
	 * a fix at t=0 and a call at t=20 s rebroadcasts it with the new type; a call at t=31 s clears
	 * it and starts the client.
	 */
	public synchronized void requestLocation(ZqFeature type) {
		boolean hasValidLocation = (System.currentTimeMillis() - lastLocationTime > 30 * 1000) ? false
				: true;

		if (!hasValidLocation) {
			lastLocation = null;
		}
		if (lastLocation == null) {
			// While a request is in flight another call is dropped: its type is not stored, and
			// the result is broadcast with the first request's type.
			if (!locating) {// 没有在定位中
				YiLog.getInstance().i("start location");
				locating = true;
				updateType = type;
				locationClient.start();
			}
		} else {
			// A fresh cached fix is rebroadcast with the caller's type without touching the
			// client.
			BroadcastUtils.sendLocationBroadcast(getApplicationContext(),
					"BROAD_LBS_UPDATE", lastLocation, type);
		}
	}

	private void initImageLoader() {
		// Default display options: placeholder for empty or failed URIs, memory and disk caching,
		// RGB_565 bitmaps at two bytes per pixel, and integer subsampling on decode.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photoview_default)
				.showImageOnFail(R.drawable.photoview_default).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "zq/cache");
		DiskCache discCache;
		try {
			// LRU disk cache capped at 100 * 1024 * 1024 = 104,857,600 bytes; if it cannot be
			// opened, a cache with no size limit in the same folder takes its place.
			discCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 100 * 1024 * 1024);
		} catch (IOException e) {
			discCache = new UnlimitedDiskCache(cacheDir);
		}
		// Loading runs below normal thread priority with the newest request first, an 8 MiB memory
		// cache that evicts the largest bitmaps first, and one size per image kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheSize(100 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCache(new LargestLimitedMemoryCache(8 * 1024 * 1024))
				.discCache(discCache)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Matches this process's pid against the running app processes and returns null when none
	 * matches.
	 */
	public String getProcessName(Context cxt) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		for (RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * 获取app信息
	 */
	private void initAppInfo() {
		// Any exception is printed and ends the method, leaving the later values unset.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionName = pinfo.versionName;
			int versionCode = pinfo.versionCode;

			// 保存Version版本号：
			DeviceInfo.setChannelId(versionName);
			ZQXmppConstant.setVersion(versionName);
			ZQXmppConstant.setVersionCode(versionCode);
			// 保存VersionCode：
			DeviceInfo.setNetworkType(versionCode);

			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Read from the manifest's application meta-data under "channel"; skipped when that
			// key is absent.
			Object channel = appInfo.metaData.get("channel");
			if (channel != null) {
				DeviceInfo.setUnreadCount(channel.toString());
			}

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				// The type name is compared in both spellings; any other active network is
				// classified by its subtype through getNetworkType.
				if (activeNetInfo.getTypeName().equals("wifi")
						|| activeNetInfo.getTypeName().equals("WIFI")) {
					DeviceInfo.setNetworkStatus("WIFI");
				} else {
					DeviceInfo.setNetworkStatus(getNetworkType(activeNetInfo
							.getSubtype()));
				}
			} else {
				DeviceInfo.setNetworkStatus("无网络");
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回当前网络类型
	 */
	public String getNetworkType(int type) {
		String strNetworkType = "";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			strNetworkType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			strNetworkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			strNetworkType = "4G";
			break;
		default:
			strNetworkType = "无网络";
			break;
		}

		return strNetworkType;
	}

	// 上传定位
	private void uploadLocation(BDLocation location) {
		// Upload needs a logged-in user with a non-empty uid; otherwise the fix is only used
		// locally.
		if (!UserAccount.isLoggedIn(getApplicationContext())) {
			return;
		}
		if (TextUtils.isEmpty(UserAccount.getCurrent(getApplicationContext()).getUid())) {
			return;
		}

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("uid", UserAccount.getCurrent(getApplicationContext()).getUid());

		params.put("lat", String.valueOf(location.getLatitude()));
		params.put("lng", String.valueOf(location.getLongitude()));

		params.put("lbsaddress", location.getAddrStr());
		params.put("pversion", DeviceInfo.loginType);

		// sign is added after RequestSigner runs, so it is not among the params handed to the
		// signer.
		String sign = RequestSigner.sign(this, params, true);
		params.put("sign", sign);

		// Every callback is empty, so the outcome of the upload, failure included, is ignored.
		fh.get("http://lbs.example/server/user/updatelbs.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
			}
		});
	}

	public boolean getLbsEnabled() {
		return lbsEnabled;
	}

	public void setLbsEnabled(boolean lbsEnabled) {
		this.lbsEnabled = lbsEnabled;
	}

	public boolean getLbsUploading() {
		return lbsUploading;
	}

	public void setLbsUploading(boolean lbsUploading) {
		this.lbsUploading = lbsUploading;
	}

    /**
     * Null until initialize has run.
     */
    public static ZQApplication getInstance(){
        return instance;
    }

	public boolean getLbsPending() {
		return lbsPending;
	}

	public void setLbsPending(boolean lbsPending) {
		this.lbsPending = lbsPending;
	}

}
