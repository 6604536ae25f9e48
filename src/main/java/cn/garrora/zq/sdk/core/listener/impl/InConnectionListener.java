/*
 * Relays connection events to the SDK's connection delegate by queuing a Runnable on the
 * XmppBinder. The delegate is fetched and null-checked inside that Runnable, so whichever delegate
 * is set when it runs is the one called.
 */
package cn.garrora.zq.sdk.core.listener.impl;

import android.content.Context;

import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.core.listener.ZQConnectionListener;
import cn.garrora.zq.sdk.service.XmppBinder;
import cn.garrora.zq.sdk.util.ZQParamsExt;

/**
 * @Description: 内部的连接模块监听实现
 */
public class InConnectionListener extends InCommonListener implements ZQConnectionListener {

    public InConnectionListener(Context mContext, XmppBinder mXmppBinder) {
        super(mContext, mXmppBinder);
    }

    @Override
    public boolean onTLSConnect(ZQParamsExt params) {
        // Accepts every TLS channel without inspecting params.
        return true;
    }

    @Override
    public void onConnect() {
        mXmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                if (ZQXmppSDK.getInstance().getmConntectionDelegate() != null) {
                    ZQXmppSDK.getInstance().getmConntectionDelegate().onConnect();
                }
            }
        });
    }

    @Override
    public void onDisconnect(int errorCodel) {
        // The error code is not forwarded, because the delegate's onDisconnect takes no arguments.
        mXmppBinder.execute(new Runnable() {
            @Override
            public void run() {
                if (ZQXmppSDK.getInstance().getmConntectionDelegate() != null) {
                    ZQXmppSDK.getInstance().getmConntectionDelegate().onDisconnect();
                }
            }
        });
    }
}
