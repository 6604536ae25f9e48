/*
 * Checks the draft kept by SendDynamicActivity: after logging in, the test types text, ticks the
 * case type through its row and leaves through the title's back button. A second instance opened
 * with the same intent must show the same text and checked type, which only state kept outside the
 * first activity can supply. The server must hold no dynamic, so leaving saved nothing remotely.
 */
package cn.garrora.zq.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 动态草稿：写了一半点“取消”离开，再进发布动态时内容和类型还在，服务器上没有发出动态
 */
@RunWith(RobolectricTestRunner.class)
public class SendDynamicActivityDraftTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void cancelledPostIsKeptAsDraft() throws Exception {
		Screens.logIn(backend.server, "13800000014", "secret14");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendDynamicActivity.class);
		SendDynamicActivity send = Screens.open(intent);
		((EditText) send.findViewById(R.id.dynamicInfoEditText)).setText("出租车位，月付");
		((View) send.findViewById(R.id.caseCheckBox).getParent()).performClick();
		send.findViewById(R.id.titleBackBtn).performClick();
		assertTrue(send.isFinishing());

		// A new activity instance, so the restored values cannot be left over from the first
		// instance's views.
		SendDynamicActivity again = Screens.open(intent);
		assertEquals("出租车位，月付", ((EditText) again.findViewById(R.id.dynamicInfoEditText)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.caseCheckBox)).isChecked());
		assertTrue(backend.server.dynamics.isEmpty());
	}
}
