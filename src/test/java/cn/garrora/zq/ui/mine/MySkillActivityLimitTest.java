/*
 * Gives the user five saved skills on the server and opens the skill screen. Choosing a sixth from
 * the catalogue must show the limit toast, leave that catalogue tag unselected and keep the fifth
 * slot unchanged.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的技能：已有五个技能时再选一个会被拒绝并提示
 */
@RunWith(RobolectricTestRunner.class)
public class MySkillActivityLimitTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void sixthSkillIsRefused() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000034", "secret34");
		// The taglist is comma-separated "id|name" pairs; these five entries fill every slot up to
		// tagText5.
		backend.server.users.get(uid).set("taglist", "101|保洁,102|搬家,103|维修,201|家教,202|音乐");
		MySkillActivity skills = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MySkillActivity.class));
		TextView fifth = (TextView) skills.findViewById(R.id.tagText5);
		// Waiting on both the fifth slot and a catalogue tag makes sure the saved skills and the
		// catalogue have loaded before the tap.
		assertTrue(Screens.idleUntil(() -> fifth.getText().toString().equals("音乐")
				&& !MySkillActivityTest.shown(skills, "摄影").isEmpty()));

		MySkillActivityTest.shown(skills, "摄影").get(0).performClick();
		assertEquals(skills.getString(R.string.cant_exceed_five_skill), ShadowToast.getTextOfLatestToast());
		// The refused tag must not stay selected, so selection is not left half done when the
		// limit is hit.
		assertFalse(MySkillActivityTest.shown(skills, "摄影").get(0).isSelected());
		assertEquals("音乐", fifth.getText().toString());
	}
}
