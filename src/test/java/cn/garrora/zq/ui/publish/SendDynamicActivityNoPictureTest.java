/*
 * Logs in, writes text, picks the "other" type through its row and presses publish without adding
 * any picture. The latest dialog must show publish_weal_picture and the backend must hold no
 * dynamic, so the missing picture stops publishing before anything is stored.
 */
package cn.garrora.zq.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 发布动态：没有选图片时不发布，提示至少要一张图片
 */
@RunWith(RobolectricTestRunner.class)
public class SendDynamicActivityNoPictureTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void noPictureIsRefused() throws Exception {
		Screens.logIn(backend.server, "13800000012", "secret12");
		SendDynamicActivity send = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SendDynamicActivity.class));
		((EditText) send.findViewById(R.id.dynamicInfoEditText)).setText("只有文字");
		((View) send.findViewById(R.id.otherCheckBox).getParent()).performClick();
		send.findViewById(R.id.titleRightBtn).performClick();
		// Lets queued UI work run so the refusal dialog exists before its message is read.
		Screens.idleUntil(() -> true);
		assertEquals(send.getString(R.string.publish_weal_picture), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.msg_dialog_detail_msg)).getText().toString());
		assertTrue(backend.server.dynamics.isEmpty());
	}
}
