/*
 * Covers the recommended-message settings reached from the account screen, which start with the
 * switch off and the distance shown as unlimited. The test turns the switch on through its inner
 * check button, picks position 2 in the distance dialog and confirms. The server record and the
 * card stored on the phone must then both hold isopennews "1" and maxvisible "2000".
 */
package cn.garrora.zq.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.setting.AccountActivity;
import cn.garrora.zq.widget.SettingButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 推荐消息设置：在“帐号”页打开，推荐消息关着、距离不限；打开推荐消息、选 2 公里内后完成，服务器和本机名片都记下
 */
@RunWith(RobolectricTestRunner.class)
public class RecommMsgSettingTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void switchOnWithinTwoKilometres() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900211010", "secret10");
		AccountActivity account = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		account.findViewById(R.id.recommMsgSettingLayout).performClick();
		RecommMsgSetting setting = Screens.next(account);
		SettingButton news = (SettingButton) setting.findViewById(R.id.switchRecommMsgButton);
		SettingButton distance = (SettingButton) setting.findViewById(R.id.distanceButton);
		String unlimited = setting.getString(R.string.distance_unlimited);
		// The distance label is set only after the settings load, so the test waits for it; the
		// switch state is checked after that.
		assertTrue(Screens.idleUntil(() -> unlimited.equals(distance.getRightText())));
		assertFalse(news.isChecked());

		news.findViewById(R.id.checkSwitchButton).performClick();
		distance.performClick();
		// Position 2 of the dialog list is the 2 km choice, shown on the button as the
		// distance_2000 text and saved as the string 2000.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		assertEquals(setting.getString(R.string.distance_2000), distance.getRightText());
		setting.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(setting.isFinishing());
		assertEquals("1", backend.server.users.get(me).s("isopennews"));
		assertEquals("2000", backend.server.users.get(me).s("maxvisible"));
		VcardBean stored = MyCard.stored(me);
		assertEquals("1", stored.getIsOpenNews());
		assertEquals("2000", stored.getMaxvisible());
	}
}
