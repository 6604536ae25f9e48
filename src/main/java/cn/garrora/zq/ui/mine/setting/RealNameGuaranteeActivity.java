/*
 * Shows the real-name verification guarantee page, opened from the guarantee text in
 * RealNameActivity, by loading a fixed server page into the inherited web view and setting the
 * page title.
 */
package cn.garrora.zq.ui.mine.setting;

import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.BaseWebViewActivity;

/**
 * 实名认证担保页面
 */
public class RealNameGuaranteeActivity extends BaseWebViewActivity {
    private static final String certificationUrl = "http://server.example/app/getcertification.jsp";// 认证协议

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    public void loadData() {
        mWebView.loadUrl(certificationUrl);
    }

    @Override
    protected void initDatas() {
        setTitle(R.string.realNameGuarantee);
    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }
}
