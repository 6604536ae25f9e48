/*
 * Publishes two help requests as the logged-in user and lists them newest first in
 * ActiveHelpActivity. It opens the older one, sets its end year one ahead in the picker dialog and
 * saves, then checks the year stored on the server. Finally it deletes the newer one through its
 * row button and checks that only the kept request is left.
 */
package cn.garrora.zq.fragment.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer.Rec;
import cn.garrora.zq.ui.help.ActiveHelpActivity;
import cn.garrora.zq.ui.help.EditHelpActivity;
import cn.garrora.zq.ui.help.HelpScreens;
import cn.garrora.zq.widget.ScrollerNumberView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我发布的求助：列出我发的求助，打开一条把结束时间改到明年并保存，再删除另一条
 */
@RunWith(RobolectricTestRunner.class)
public class ReleasedFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void editsAndRemovesMyHelp() throws Exception {
		String me = HelpScreens.logInHere(backend.server, "13900220021", "secret21");
		String keep = HelpScreens.publish(backend.server, me, "修水管", HelpScreens.LAT, HelpScreens.LNG);
		String drop = HelpScreens.publish(backend.server, me, "借梯子", HelpScreens.LAT, HelpScreens.LNG);
		ActiveHelpActivity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ActiveHelpActivity.class));
		ListView list = HelpScreens.list(mine.getWindow().getDecorView(), R.id.helpPublicLV);
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).equals(Arrays.asList("借梯子", "修水管")))); // 新的在前

		// Position 1 holds 修水管, the older request, by the order checked above.
		list.performItemClick(HelpScreens.row(list, 1), 1, 0);
		// Opens the edit screen from the intent the list screen started.
		EditHelpActivity edit = Screens.open(HelpScreens.started(mine, EditHelpActivity.class));
		edit.findViewById(R.id.endTimeButton).performClick();
		Dialog end = ShadowDialog.getLatestDialog();
		((ScrollerNumberView) end.findViewById(R.id.yearPicker)).setDefault(1); // 明年
		// The done button applies the chosen date to the end time.
		end.findViewById(R.id.doneTextView).performClick();
		// The title's right button saves; the screen finishes once the save has gone through.
		edit.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(edit::isFinishing));
		Calendar saved = Calendar.getInstance();
		// END_TIME is stored as epoch milliseconds in a string.
		saved.setTimeInMillis(Long.parseLong(backend.server.chat.helps.get(keep).s("END_TIME")));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, saved.get(Calendar.YEAR));

		// Row 0 is 借梯子; its action button deletes it with no confirm dialog.
		HelpScreens.row(list, 0).findViewById(R.id.actionButton).performClick();
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).equals(Arrays.asList("修水管"))));
		assertFalse(backend.server.chat.helps.containsKey(drop));
		// The edited request must survive the delete.
		assertTrue(backend.server.chat.helps.containsKey(keep));
	}
}
