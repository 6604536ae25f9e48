/*
 * Publish menu screen with a single action: its delete handler closes the screen with a closing
 * animation, and every other lifecycle hook is left empty.
 */
package cn.garrora.zq.ui.publish;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.BaseActivity;

public class MenuActivity extends BaseActivity {
	private Button deleteButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_menu);
	}
	
	@Override
	public void processHandlerMessage(Message msg) {
		
	}

	@Override
	protected void initViews() {
		deleteButton = (Button) findViewById(R.id.delete);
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
	
	public void deleteClick(View v) {
		// The activity_close animation is set for the transition that finish starts.
		overridePendingTransition(R.anim.activity_close, 0);
		finish();
	}
}
