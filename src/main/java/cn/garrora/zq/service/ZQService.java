/*
 * Background service that wires the native XMPP core to the SDK. onCreate builds one XmppBinder,
 * hands it to ZQXmppSDK and to the three core listeners, starts the core with the app's files
 * directory, registers two receivers and schedules an auto login. Connection events come back
 * through the ZQConntectionDelegate methods and are turned into app broadcasts. The receivers
 * registered in onCreate are unregistered in onDestroy.
 */
package cn.garrora.zq.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import cn.garrora.zq.listener.ConnectionChangeReceiver;
import cn.garrora.zq.sdk.api.ZQConntectionDelegate;
import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.core.ZQCore;
import cn.garrora.zq.sdk.core.listener.impl.InConnectionListener;
import cn.garrora.zq.sdk.core.listener.impl.InCoreListener;
import cn.garrora.zq.sdk.core.listener.impl.InMessageListener;
import cn.garrora.zq.sdk.service.XmppBinder;
import cn.garrora.util.BroadcastUtils;

/**
 * XMPP 的后台服务：启动核心，把核心的事件接到 SDK，把 XmppBinder 交给 ZQXmppSDK，
 * 网络变化时交给 ConnectionChangeReceiver，并用记下的帐号自动登录。
 */
public class ZQService extends Service implements ZQConntectionDelegate {

	private XmppBinder binder;
	private final BroadcastReceiver connectionReceiver = new ConnectionChangeReceiver();
	/**
	 * Any "DISCONNECT_RELOGIN" broadcast asks the SDK to schedule another auto login.
	 */
	private final BroadcastReceiver reloginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ZQXmppSDK.getInstance().scheduleAutoLogin();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The binder must exist before the lines below, since the SDK and every core listener
		// receive this same instance.
		binder = new XmppBinder(getApplicationContext());
		ZQXmppSDK.getInstance().setBackgroundService(binder);
		ZQXmppSDK.getInstance().setmConntectionDelegate(this);
		// Listeners are set before ZQCore.start so they are in place when the core begins running.
		ZQCore.setConnectionListener(new InConnectionListener(getApplicationContext(), binder));
		ZQCore.setCoreListener(new InCoreListener(getApplicationContext(), binder));
		ZQCore.setMessageListener(new InMessageListener(getApplicationContext(), binder));
		ZQCore.start(getFilesDir().getPath());
		// Network changes go to ConnectionChangeReceiver, which handles reconnecting.
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(reloginReceiver, new IntentFilter("DISCONNECT_RELOGIN"));
		ZQXmppSDK.getInstance().scheduleAutoLogin();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Both receivers registered in onCreate are unregistered here, matching one for one.
		unregisterReceiver(connectionReceiver);
		unregisterReceiver(reloginReceiver);
		super.onDestroy();
	}

	@Override
	public void onConnect() {
		// A completed connection is announced as the SDK's authed notification.
		BroadcastUtils.sendBroadcast(this, ZQXmppConstant.NOTIFICATION_ON_AUTHED, null);
	}

	@Override
	public void onConflict() {
		// A login conflict is broadcast as "ONCONFLICT" for the UI to handle.
		BroadcastUtils.sendBroadcast(this, "ONCONFLICT", null);
	}

	@Override
	public void onDisconnect() {
	}
}
