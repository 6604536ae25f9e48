/*
 * Flips each of the three notification switches listed in SWITCHES, recording each state first so
 * the test does not depend on defaults. After leaving through the title's left button, the flipped
 * values must be readable from UserInfoProvider for message details and from DemoHelper's model
 * for sound and vibration. A fresh instance of the screen must show all three switches flipped.
 */
package cn.garrora.zq.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.widget.SettingButton;

import com.easemob.chatuidemo.DemoHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 消息通知（X）：把显示详情、声音、振动三个开关各拨一下后返回，设置存下；再打开时三个开关仍是拨过的样子
 */
@RunWith(RobolectricTestRunner.class)
public class MsgNotificationActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * The order matters: index 0 is checked against UserInfoProvider, 1 against the sound setting
	 * and 2 against the vibrate setting.
	 */
	private static final int[] SWITCHES = { R.id.detailsButton, R.id.friSoundAlertButton, R.id.friVibrationAlertButton };

	@Test
	public void switchesKept() throws Exception {
		Screens.logInWithSdk(backend.server, "13900211003", "secret03");
		Application app = RuntimeEnvironment.getApplication();
		MsgNotificationActivity settings = Screens.open(new Intent(app, MsgNotificationActivity.class));
		boolean[] was = new boolean[SWITCHES.length];
		for (int i = 0; i < SWITCHES.length; i++) {
			SettingButton button = (SettingButton) settings.findViewById(SWITCHES[i]);
			// The state is read before the click, so each expected value is simply its negation.
			was[i] = button.isChecked();
			// The click goes to the inner switch view of each SettingButton.
			button.findViewById(R.id.checkSwitchButton).performClick();
		}
		// The settings are checked only after the screen is left, so saving on exit is covered.
		settings.findViewById(R.id.titleLeftImgBtn).performClick();
		assertTrue(settings.isFinishing());

		assertEquals(!was[0], UserInfoProvider.getInstance(app).isShowMsgDetails());
		assertEquals(!was[1], DemoHelper.getInstance().getModel().getSettingMsgSound());
		assertEquals(!was[2], DemoHelper.getInstance().getModel().getSettingMsgVibrate());
		// A new instance must read the stored values back into its switches.
		MsgNotificationActivity again = Screens.open(new Intent(app, MsgNotificationActivity.class));
		for (int i = 0; i < SWITCHES.length; i++) {
			assertEquals(!was[i], ((SettingButton) again.findViewById(SWITCHES[i])).isChecked());
		}
	}
}
