/*
 * Two switches show and change the chat helper model's settings for message sound and vibration.
 * initDatas gets the model and sets each switch from it. The listeners set in installListeners
 * write each toggle straight back to the model. Those listeners use settingsModel, so a toggle
 * must not reach them before initDatas has assigned it.
 */
package cn.garrora.zq.ui.mine.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.DemoModel;
import com.dalvitec.support.widget.CheckSwitchButton;

/**
 * 消息通知界面
 *
 */
public class MessageNoticeActivity extends CustomTitleActivity{
	
	private CheckSwitchButton voiceTipSwitch;
	private CheckSwitchButton vibrationTipSwitch;
	private DemoModel settingsModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_messagenotice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.messageNotice);
		setTitleBarLeftBtnText(getString(R.string.back));
		voiceTipSwitch=(CheckSwitchButton) findViewById(R.id.voiceTipCheckButton);
		vibrationTipSwitch=(CheckSwitchButton) findViewById(R.id.vibrationTipCheckButton);
	}

	@Override
	protected void installListeners() {
		voiceTipSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsModel.setSettingMsgSound(isChecked);				
			}
		});
		
		vibrationTipSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingsModel.setSettingMsgVibrate(isChecked);
			}
		});
	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	protected void initDatas() {
		// The model is held here and later used by both switch listeners.
		settingsModel = DemoHelper.getInstance().getModel();
		if (settingsModel.getSettingMsgSound()) {
			voiceTipSwitch.setChecked(true);
		} else {
			voiceTipSwitch.setChecked(false);
		}
		if (settingsModel.getSettingMsgVibrate()) {
			vibrationTipSwitch.setChecked(true);
		} else {
			vibrationTipSwitch.setChecked(false);
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}
}
