/*
 * Handles two core events through work queued on the XmppBinder. A device conflict is relayed to
 * the connection delegate, and routing info received while connecting is logged at once, then
 * stored in UserInfoProvider.
 */
package cn.garrora.zq.sdk.core.listener.impl;

import android.content.Context;

import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.core.listener.ZQCoreListener;
import cn.garrora.zq.sdk.service.XmppBinder;

/**
 * @Description: 内部的核心包模块监听实现(处理连接冲突)
 */
public class InCoreListener extends InCommonListener implements ZQCoreListener {

    public InCoreListener(Context mContext, XmppBinder mXmppBinder) {
        super(mContext, mXmppBinder);
    }

    @Override
    public boolean handleConflict() {
        mXmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                if (ZQXmppSDK.getInstance().getmConntectionDelegate() != null) {
                    ZQXmppSDK.getInstance().getmConntectionDelegate().onConflict();
                }
            }
        });
        // Returns true at once, before the queued Runnable has called onConflict, so the result
        // does not reflect whether a delegate existed.
        return true;
    }

    @Override
    public void handleRequestRoutingInfo(final String routingInfo) {
        ZQXmppLog.getInstance().i("routingInfo:" + routingInfo);
        // Written and saved on the worker thread, where the login reads and saves the same record,
        // so neither save undoes the other.
        mXmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                UserInfoProvider provider = UserInfoProvider.getInstance(mContext);
                // Nothing is stored when getInstance yields null.
                if(provider != null){
                    provider.setRoutingInfo(routingInfo);
                    provider.save(mContext);
                }
            }
        });
    }

}
