/*
 * Screen that only shows its layout, with a title and a back-labelled left button. Its data,
 * listener and handler hooks are all empty.
 */
package cn.garrora.zq.ui.mine.setting;

import android.os.Bundle;
import android.os.Message;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;

/**
 * 现地漫游
 *
 */
public class PlaceRoamingActivity extends CustomTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, the same order as the other screens here.
		setContentView(R.layout.activity_placeroaming);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.plaseSetting);
		setTitleBarLeftBtnText(getString(R.string.back));
	}

	@Override
	protected void installListeners() {
		
	}

	@Override
	protected void uninstallListeners() {
		
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	public void processHandlerMessage(Message msg) {
		
	}

}
