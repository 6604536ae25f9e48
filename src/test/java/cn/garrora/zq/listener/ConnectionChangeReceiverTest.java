/*
 * Checks that a change of network type makes the XMPP client log in again and that a repeat of the
 * same type does not. switchTo fakes the active network through Robolectric's connectivity shadow
 * and sends the system broadcast. sent counts every broadcast with an action recorded since the
 * test began, so the test takes baseline counts and compares against them.
 */
package cn.garrora.zq.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * 网络变化（X）：登录后手机从移动网络换到 WiFi，XMPP 断开后用记下的帐号重新登录；网络类型没变时不重连
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** 手机换到这种网络，系统发出网络变化的广播 */
	private static void switchTo(int type, String name) {
		Application app = RuntimeEnvironment.getApplication();
		// Builds a connected NetworkInfo of the given type through Robolectric's shadow.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// Sets the type name by reflection so getTypeName reports the given name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static int sent(String action) {
		int count = 0;
		// Counts are cumulative over all broadcasts recorded in the test, not since the last call.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void newNetworkTypeLogsInAgain() throws Exception {
		Screens.startedService();
		switchTo(ConnectivityManager.TYPE_MOBILE, "MOBILE"); // 服务注册时听到的当前网络
		Screens.logIn(backend.server, "13900250007", "secret07");
		// 服务在核心的线程上回调登录后才发出 NOTIFICATION_ON_AUTHED，可能晚于 isAuthed
		assertTrue(Screens.idleUntil(() -> ZQXmppSDK.getInstance().isAuthed() && sent(ZQXmppConstant.NOTIFICATION_ON_AUTHED) > 0));
		// Baselines taken after the first login, so the later checks count only what the network
		// switches cause.
		int authed = sent(ZQXmppConstant.NOTIFICATION_ON_AUTHED);
		int relogins = sent("DISCONNECT_RELOGIN");

		// Mobile to WiFi is a new type: one more relogin broadcast and one more login must follow.
		switchTo(ConnectivityManager.TYPE_WIFI, "WIFI");
		assertTrue(Screens.idleUntil(() -> sent(ZQXmppConstant.NOTIFICATION_ON_AUTHED) == authed + 1
				&& ZQXmppSDK.getInstance().isAuthed()));
		assertEquals(relogins + 1, sent("DISCONNECT_RELOGIN"));

		// Same type a second time; the half-second sleep gives background threads time to act
		// before the counts are checked unchanged.
		switchTo(ConnectivityManager.TYPE_WIFI, "WIFI");
		Thread.sleep(500);
		Screens.idleUntil(() -> true);
		assertEquals(relogins + 1, sent("DISCONNECT_RELOGIN"));
		assertTrue(ZQXmppSDK.getInstance().isAuthed());
	}
}
