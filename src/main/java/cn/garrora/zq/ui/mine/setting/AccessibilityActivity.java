/*
 * Settings menu screen with two rows: one opens the group assistant screen and the other opens the
 * message auto-reply screen.
 */
package cn.garrora.zq.ui.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;

/**
 * 辅助设置
 * 
 */
public class AccessibilityActivity extends CustomTitleActivity implements View.OnClickListener{
	private RelativeLayout groupAssistantLayout;
	private RelativeLayout messageAutoReplyLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist for the base class's setup.
		setContentView(R.layout.activity_accessibility);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		
	}

	@Override
	protected void initViews() {
		setTitle(R.string.accessibility);
		setTitleBarLeftBtnText(getString(R.string.back));
		groupAssistantLayout=(RelativeLayout)findViewById(R.id.groupAssistantLayout);
		messageAutoReplyLayout=(RelativeLayout)findViewById(R.id.messageAutoReplyLayout);
		// Both rows share this activity as their click listener, so onClick must tell them apart.
		groupAssistantLayout.setOnClickListener(this);
		messageAutoReplyLayout.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		// Rows are matched by view id; any other id does nothing.
		switch (v.getId()) {
		case R.id.messageAutoReplyLayout:
			startActivity(new Intent(this,MessageAutoReplyActivity.class));
			break;
		case R.id.groupAssistantLayout:
			startActivity(new Intent(this,GroupAssistantActivity.class));
			break;

		default:
			break;
		}
	}

}
