/*
 * Base for the internal listeners, holding the Context and XmppBinder that each subclass uses to
 * queue work and reach storage.
 */
package cn.garrora.zq.sdk.core.listener.impl;

import android.content.Context;

import cn.garrora.zq.sdk.service.XmppBinder;

/**
 * @Description: 通用公共处理监听
 */
public class InCommonListener {

    // 上下文
    protected Context mContext;
    // ServiceBinder
    protected XmppBinder mXmppBinder;

    public InCommonListener(Context mContext, XmppBinder mXmppBinder) {
        this.mContext = mContext;
        this.mXmppBinder = mXmppBinder;
    }
}
