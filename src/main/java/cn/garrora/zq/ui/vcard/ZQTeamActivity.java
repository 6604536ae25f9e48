/*
 * Shows a fixed team introduction screen from the activity_zq_team layout with a title and a back
 * button; its message, flag, data and listener hooks are all empty.
 */
package cn.garrora.zq.ui.vcard;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;

/**
 * 团队简介
 * 
 */
public class ZQTeamActivity extends CustomTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout is set before super.onCreate, the same order the other screens in this package
		// use.
		setContentView(R.layout.activity_zq_team);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
			
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
			
	}

	@Override
	protected void initViews() {
		setTitle(R.string.zq_team);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		// The back button runs the base handling and then closes the screen.
		finish();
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
