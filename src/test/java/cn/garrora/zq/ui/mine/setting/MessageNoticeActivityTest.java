/*
 * Checks turning off new-message sound and vibration. Both switches start checked, and a click on
 * each must write false to the DemoHelper model at once. A second screen opened from the same
 * intent must read both switches back as off.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.easemob.chatuidemo.DemoHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 消息通知：关掉新消息的声音和振动提醒，设置即刻保存，再次打开时开关仍是关着的
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void turnOffSoundAndVibration() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNoticeActivity.class);
		MessageNoticeActivity notice = Screens.open(intent);
		CompoundButton sound = (CompoundButton) notice.findViewById(R.id.voiceTipCheckButton);
		CompoundButton vibration = (CompoundButton) notice.findViewById(R.id.vibrationTipCheckButton);
		// Both switches must start checked, so the clicks below are what turn them off.
		assertTrue(sound.isChecked());
		assertTrue(vibration.isChecked());

		sound.performClick();
		vibration.performClick();
		// The model is checked with no idling after the clicks, so each click must write its
		// setting itself.
		assertFalse(DemoHelper.getInstance().getModel().getSettingMsgSound());
		assertFalse(DemoHelper.getInstance().getModel().getSettingMsgVibrate());

		// A new screen built from the same intent has to take its switch states from the saved
		// model, not from the first screen.
		MessageNoticeActivity again = Screens.open(intent);
		assertFalse(((CompoundButton) again.findViewById(R.id.voiceTipCheckButton)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.vibrationTipCheckButton)).isChecked());
	}
}
