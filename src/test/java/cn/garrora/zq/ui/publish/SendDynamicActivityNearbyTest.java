/*
 * Checks the guard on the "visible to nearby people" switch for a freshly logged-in user whose
 * card is not public. Clicking the switch must leave it unchecked and show a dialog with the
 * publish_dynamic_near_open text. Pressing the dialog's right button must then start
 * MyProfileActivity.
 */
package cn.garrora.zq.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mine.MyProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 发布动态：名片没公开的人不能打开“附近的人可见”，开关退回关闭，提示去设置资料
 */
@RunWith(RobolectricTestRunner.class)
public class SendDynamicActivityNearbyTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void hiddenCardCannotPublishToNearby() throws Exception {
		Screens.logIn(backend.server, "13800000013", "secret13");
		SendDynamicActivity send = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SendDynamicActivity.class));
		CompoundButton nearby = (CompoundButton) send.findViewById(R.id.nearSeeCheckBox);
		// performClick on a CompoundButton toggles it before listeners run, so the unchecked state
		// asserted below shows that the activity turned it back off.
		nearby.performClick();

		assertFalse(nearby.isChecked());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(send.getString(R.string.publish_dynamic_near_open),
				((TextView) tip.findViewById(R.id.msg_dialog_detail_msg)).getText().toString());
		// The right button leads to the profile screen where the card can be made public.
		tip.findViewById(R.id.msg_dialog_btn_right).performClick();
		assertEquals(MyProfileActivity.class.getName(),
				shadowOf(send).getNextStartedActivity().getComponent().getClassName());
	}
}
