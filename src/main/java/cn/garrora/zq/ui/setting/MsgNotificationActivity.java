/*
 * Lets the user toggle three notification options: message details, sound and vibration. initViews
 * copies the current values into the switches, details from UserInfoProvider and sound and
 * vibration from the DemoHelper model; nothing is written while toggling. finish copies the switch
 * states back and saves UserInfoProvider, so an exit through finish keeps the changes.
 */
package cn.garrora.zq.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.widget.SettingButton;

import com.easemob.chatuidemo.DemoHelper;

public class MsgNotificationActivity extends CustomTitleActivity {
	private SettingButton detailsButton, friSoundButton, friVibrationButton;
	private UserInfoProvider settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg_notification);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void onXmppFlag(ZQXmppFlag aFlag) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.message_notify);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		detailsButton = (SettingButton) findViewById(R.id.detailsButton);
		friSoundButton = (SettingButton) findViewById(R.id.friSoundAlertButton);
		friVibrationButton = (SettingButton) findViewById(R.id.friVibrationAlertButton);
		settings = UserInfoProvider.getInstance(this);
		detailsButton.setCheck(settings.isShowMsgDetails());
		friSoundButton.setCheck(DemoHelper.getInstance().getModel().getSettingMsgSound());
		friVibrationButton.setCheck(DemoHelper.getInstance().getModel().getSettingMsgVibrate());
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {
		detailsButton.release();
		friSoundButton.release();
		friVibrationButton.release();
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

/**
 * Switch states are still readable after super.finish, which only marks the activity to close; the
 * model and settings are updated together, and UserInfoProvider is persisted with save.
 */
@Override
public void finish() {
	super.finish();
	settings.setShowMsgDetails(detailsButton.isChecked());
	DemoHelper.getInstance().getModel().setSettingMsgSound(friSoundButton.isChecked());
	DemoHelper.getInstance().getModel().setSettingMsgVibrate(friVibrationButton.isChecked());
	settings.save(this);
}
}
