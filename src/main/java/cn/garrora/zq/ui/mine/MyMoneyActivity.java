/*
 * Shows the money page inside the inherited web view. loadData builds the page address from a
 * fixed URL plus the current account's uid, encrypted with DesCipher. The title bar's right button
 * opens RecentDetailActivity.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.BaseWebViewActivity;
import cn.garrora.util.DesCipher;

public class MyMoneyActivity extends BaseWebViewActivity {

    private String uid;
    private static final String MONEY_URL = "http://app.example/web/html/money.html";

    @Override
    protected void initDatas() {
        setTitle(R.string.me_myMoney);
        setTitleBarRightBtnText(getString(R.string.recentDetail));
    }

    @Override
    public void processHandlerMessage(Message msg) {


    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    public void loadData() {
        UserAccount account = UserAccount.getCurrent(this);
        try {
            // The uid goes into the query string in encrypted form; if encryption throws, the
            // field keeps whatever it held before and the page still loads.
            uid = DesCipher.encrypt(account.getUid());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        mWebView.loadUrl(MONEY_URL + "?uid=" + uid);
    }

    @Override
    public void onTitleBarRightBtnClick(View rightBtn) {
        super.onTitleBarRightBtnClick(rightBtn);
        Intent intent = new Intent(this, RecentDetailActivity.class);
        MyMoneyActivity.this.startActivity(intent);
    }

}
