/*
 * Tests the service-time screen opened from the account screen, which starts switched off.
 * Switching on shows the day grid and the hour buttons; the test ticks two days, sets 9 and 18
 * through the hour picker dialogs, then confirms. The server must store isservicetime "1" and
 * servicetime "1,3|0900,18". Opening the screen again must show the saved hours with the switch
 * on.
 */
package cn.garrora.zq.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.setting.AccountActivity;
import cn.garrora.zq.widget.ScrollerNumberView;
import cn.garrora.zq.widget.SettingButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 服务时间：在“帐号”页打开，打开服务时间，选周一、周三，9 点到 18 点，完成后服务器记下；再打开时显示这个时间
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTimeActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** Scrolls the time picker of the dialog that the button opened to the hour and presses done. */
	private static void pickHour(SettingButton button, int hour) {
		button.performClick();
		// Each press opens a new dialog, so the latest dialog is the one for this button;
		// setDefault moves the picker to the hour before done reads it.
		Dialog picker = ShadowDialog.getLatestDialog();
		((ScrollerNumberView) picker.findViewById(R.id.timePicker)).setDefault(hour);
		picker.findViewById(R.id.doneTextView).performClick();
	}

	/**
	 * Opens the screen from the account row and returns the activity it started; used twice so the
	 * second open shows what the first saved.
	 */
	private static ServiceTimeActivity open(AccountActivity account) throws Exception {
		account.findViewById(R.id.serviceTimeLayout).performClick();
		return Screens.next(account);
	}

	@Test
	public void mondayAndWednesdayNineToSix() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900211011", "secret11");
		AccountActivity account = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		ServiceTimeActivity time = open(account);
		SettingButton on = (SettingButton) time.findViewById(R.id.serviceTimeButton);
		assertFalse(on.isChecked());

		on.findViewById(R.id.checkSwitchButton).performClick();
		assertEquals(View.VISIBLE, time.findViewById(R.id.serverTimeLayout).getVisibility());
		GridView days = (GridView) time.findViewById(R.id.dayGridView);
		// Measuring and laying out the grid creates its cells so getChildAt can reach them; 480 by
		// 400 is only a fixed size for that.
		days.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		days.layout(0, 0, 480, 400);
		// Cells 1 and 3 are the days saved as 1 and 3 in the stored value, Monday and Wednesday
		// per the class comment.
		days.getChildAt(1).findViewById(R.id.dayTextView).performClick();
		days.getChildAt(3).findViewById(R.id.dayTextView).performClick();
		pickHour((SettingButton) time.findViewById(R.id.startTimeButton), 9);
		pickHour((SettingButton) time.findViewById(R.id.endTimeButton), 18);
		time.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(time.isFinishing());
		assertEquals("1", backend.server.users.get(me).s("isservicetime"));
		// The saved form is the days, a bar, then start and end: start 9 is written 0900 while end
		// 18 stays 18.
		assertEquals("1,3|0900,18", backend.server.users.get(me).s("servicetime"));

		ServiceTimeActivity again = open(account);
		SettingButton start = (SettingButton) again.findViewById(R.id.startTimeButton);
		assertTrue(Screens.idleUntil(() -> "9:00".equals(start.getRightText())));
		assertEquals("18" + again.getString(R.string.str_hour), ((SettingButton) again.findViewById(R.id.endTimeButton)).getRightText());
		assertTrue(((SettingButton) again.findViewById(R.id.serviceTimeButton)).isChecked());
	}
}
