/*
 * A placeholder notice screen that borrows the new-friends message layout and leaves every hook of
 * its base class empty, so it shows that layout with no data or listeners.
 */
package cn.garrora.zq.ui.news;

import android.os.Bundle;
import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;

public class OfficialNoticeActivity extends CustomTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_friends_msg);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void installListeners() {

    }

    @Override
    protected void uninstallListeners() {

    }
}
