/*
 * Submits a custom skill through the dialog behind the sixth tag cell. It waits for the tag
 * catalogue to load, types six characters into the dialog's last input and confirms. The server's
 * custom-tag list must then hold one entry with the uid and only the first five characters,
 * followed by the tip toast.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的技能：提交一个自定义技能（只取前五个字），服务器记下待审核
 */
@RunWith(RobolectricTestRunner.class)
public class MySkillActivityCustomTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void customSkillIsSubmitted() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000033", "secret33");
		MySkillActivity skills = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MySkillActivity.class));
		// A catalogue tag being on screen shows that the list has loaded before the cell is
		// tapped.
		assertTrue(Screens.idleUntil(() -> !MySkillActivityTest.shown(skills, "摄影").isEmpty()));

		skills.findViewById(R.id.tagView6).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RelativeLayout content = (RelativeLayout) dialog.findViewById(com.dalvitec.support.R.id.msg_dialog_content_layout);
		((EditText) content.getChildAt(content.getChildCount() - 1)).setText("烘焙蛋糕面包");
		dialog.findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();

		// Submission finishes after the click returns, so the test polls until the server has an
		// entry.
		assertTrue(Screens.idleUntil(() -> !backend.server.customTags.isEmpty()));
		assertEquals(uid, backend.server.customTags.get(0).s("uid"));
		assertEquals("烘焙蛋糕面", backend.server.customTags.get(0).s("tname"));
		// The toast is shown after the server reply, so it is waited for as well.
		assertTrue(Screens.idleUntil(() -> skills.getString(R.string.custom_skill_tip).equals(ShadowToast.getTextOfLatestToast())));
	}
}
