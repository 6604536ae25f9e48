/*
 * Starts with two saved skills and taps the first slot. The remaining skill must move into slot
 * one while slot two hides. The server and local taglists must both drop the removed entry.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的技能：点掉一个已保存的技能，服务器和本机随之删去
 */
@RunWith(RobolectricTestRunner.class)
public class MySkillActivityRemoveTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void tappedSavedSkillIsRemoved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = Screens.logIn(backend.server, "13800000032", "secret32");
		// Two "id|name" pairs fill slots one and two.
		backend.server.users.get(uid).set("taglist", "101|保洁,202|音乐");
		MySkillActivity skills = Screens.open(new Intent(app, MySkillActivity.class));
		TextView first = (TextView) skills.findViewById(R.id.tagText1);
		assertTrue(Screens.idleUntil(() -> first.getText().toString().equals("保洁") && !MySkillActivityTest.shown(skills, "摄影").isEmpty()));

		skills.findViewById(R.id.tagView1).performClick();
		// Removing a skill moves the next one up; the test waits for that because the save is
		// asynchronous.
		assertTrue(Screens.idleUntil(() -> first.getText().toString().equals("音乐")));
		assertEquals("202|音乐", backend.server.users.get(uid).s("taglist"));
		// The local copy ends each entry with a comma while the server value has none, so the two
		// are compared to different strings.
		assertEquals("202|音乐,", new JSONObject(UserAccount.getCurrent(app).getJsonInfo()).getString("taglist"));
		assertEquals(View.GONE, skills.findViewById(R.id.tagText2).getVisibility());
	}
}
