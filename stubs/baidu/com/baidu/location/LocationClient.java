package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替百度定位 SDK 的 LocationClient：start 后在主线程把 Android LocationManager 各来源中
 * 最新的最后已知位置作为类型 61 的 BDLocation 报给监听器（没有位置时类型 62），
 * 扫描间隔不小于 1000 毫秒时每隔该间隔再报一次，直到 stop。
 * 地址、城市、省份取自该 Location 的 extras（键 address、city、province）。
 */
public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			try {
				// Only cached fixes are read; the SDK actively requests a new fix.
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// 没有定位权限的来源不算
			}
		}
		BDLocation location = new BDLocation();
		if (best == null) {
			location.locType = 62;
			return location;
		}
		// Fixes from any provider get 61; the SDK uses 161 for network fixes.
		location.locType = 61;
		// Raw Android coordinates, not converted to the option's coordinate type as the SDK does.
		location.latitude = best.getLatitude();
		location.longitude = best.getLongitude();
		location.radius = best.getAccuracy();
		Bundle extras = best.getExtras();
		if (extras != null) {
			location.addrStr = extras.getString("address");
			location.city = extras.getString("city");
			location.province = extras.getString("province");
		}
		return location;
	}
}
