/*
 * Activity with an empty photo list layout whose CustomTitleActivity hooks (views, listeners,
 * data, XMPP flags, handler messages) are all left empty.
 */
package cn.garrora.zq.image;

import android.os.Bundle;
import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;

public class PhotoListActivity extends CustomTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CustomTitleActivity needs a content view before super.onCreate; this one is empty.
		setContentView(R.layout.activity_photo_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void installListeners() {
	}

	

	@Override
	protected void initDatas() {
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void uninstallListeners() {
	}

	

}
