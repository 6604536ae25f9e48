/*
 * Checks turning on auto-reply. The reply screen is reached from the row on the accessibility
 * settings screen, the switch is checked and the reply text typed, and then the back button is
 * pressed. Pressing back must finish the screen and save the setting both on the server and in the
 * local account's JSON info.
 */
package cn.garrora.zq.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.server.ZQServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 消息自动回复：在“辅助设置”里打开自动回复并写好回复语，返回时保存到服务器和本机帐号
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAutoReplyActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void turnOnAutoReply() throws Exception {
		String uid = Screens.logIn(backend.server, "13900000071", "secret71");
		Application app = RuntimeEnvironment.getApplication();
		AccessibilityActivity accessibility = Screens.open(new Intent(app, AccessibilityActivity.class));
		accessibility.findViewById(R.id.messageAutoReplyLayout).performClick();
		// Screens.next yields the reply screen started by the row click, so this test also covers
		// the way in from the accessibility screen.
		MessageAutoReplyActivity reply = Screens.next(accessibility);

		((CheckBox) reply.findViewById(R.id.autoReplySwitch)).setChecked(true);
		((EditText) reply.findViewById(R.id.autoReplyEditText)).setText("开会中，稍后回复");
		// The setting is saved on back, so both the finishing check and the saved values below
		// depend on this click.
		reply.findViewById(R.id.titleBackBtn).performClick();
		assertTrue(reply.isFinishing());

		// The wait ends once the local JSON holds the new text, and only then are the server
		// record and local fields checked.
		assertTrue(Screens.idleUntil(() -> UserAccount.getCurrent(app).getJsonInfo().contains("开会中")));
		ZQServer.Rec user = backend.server.users.get(uid);
		// The server stores isreply as the integer 1, while the local JSON holds it as the string
		// "1".
		assertEquals(1, user.i("isreply"));
		assertEquals("开会中，稍后回复", user.s("replycontent"));
		JSONObject info = new JSONObject(UserAccount.getCurrent(app).getJsonInfo());
		assertEquals("1", info.getString("isreply"));
		assertEquals("开会中，稍后回复", info.getString("replycontent"));
	}
}
