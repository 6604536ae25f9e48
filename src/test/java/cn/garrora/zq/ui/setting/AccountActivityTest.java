/*
 * Logs in through the SDK and opens AccountActivity. The account row must show the login phone
 * number once it has loaded, and the find-by-ID switch must start checked. Turning the switch off
 * must show up as isfindbyid "0" both in the server's user record and in the locally stored card
 * for this user, and the switch must end unchecked.
 */
package cn.garrora.zq.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.account.MyCard;
import cn.garrora.zq.widget.SettingButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 帐号（X）：显示登录的手机号，“可按 ZQ 号找到我”开关开着（新帐号默认）；关掉后服务器和本机名片都记下不许按号找到
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void findByIdSwitchedOff() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900211008", "secret08");
		AccountActivity account = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		SettingButton findable = (SettingButton) account.findViewById(R.id.isPublicButton);
		TextView phone = (TextView) account.findViewById(R.id.accountLayout).findViewById(R.id.rightTextView);
		// The phone number is filled in asynchronously, so the row's text is polled.
		assertTrue(Screens.idleUntil(() -> "13900211008".equals(phone.getText().toString())));
		assertTrue(findable.isChecked());

		// The click goes to the SettingButton's inner switch view, not to the SettingButton
		// itself.
		findable.findViewById(R.id.checkSwitchButton).performClick();
		assertTrue(Screens.idleUntil(() -> "0".equals(backend.server.users.get(me).s("isfindbyid"))));
		// The server record and the local card are polled separately because each is updated on
		// its own schedule.
		assertTrue(Screens.idleUntil(() -> "0".equals(MyCard.stored(me).getIsFindbyId())));
		assertTrue(!findable.isChecked());
	}
}
