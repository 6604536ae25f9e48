/*
 * Logs the received action and starts ZQService for any broadcast delivered to it, whatever the
 * action.
 */
package cn.garrora.zq.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.service.ZQService;

public class SystemStartServive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ZQXmppLog.getInstance().i("SystemStartServive action:"+intent.getAction());
		context.startService(new Intent(context, ZQService.class));
	}
}
