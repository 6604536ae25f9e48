/*
 * Drives the introduction editor against the test backend. It logs in, opens the editor from the
 * profile screen's introduction row, types text and presses back, then checks that the server's
 * user record and the cached account JSON both hold that text. A second pass removes the cached
 * introduction and opens the editor directly, so pressing back with no stored introduction must
 * still let the screen finish.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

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
 * 个人简介：写简介，返回时保存到服务器和本机
 */
@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void savesTheIntroduction() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = Screens.logIn(backend.server, "13800000021", "secret21");
		MyProfileActivity profile = Screens.open(new Intent(app, MyProfileActivity.class));
		profile.findViewById(R.id.introductionLayout).performClick();
		IntroductionActivity editor = Screens.next(profile);
		((EditText) editor.findViewById(R.id.introductionEdit)).setText("会修水电，周末上门");
		// The counter shows the typed length over the limit: four characters, a full-width comma
		// and four more make nine, giving "9/200".
		assertEquals("9/200", ((android.widget.TextView) editor.findViewById(R.id.wordsNum)).getText().toString());
		editor.findViewById(R.id.titleBackBtn).performClick();

		// The save on back is not finished when the click returns, so the test idles until the
		// editor is finishing before reading either copy.
		assertTrue(Screens.idleUntil(() -> editor.isFinishing()));
		assertEquals("会修水电，周末上门", backend.server.users.get(uid).s("introduction"));
		assertEquals("会修水电，周末上门", new JSONObject(UserAccount.getCurrent(app).getJsonInfo()).getString("introduction"));

		JSONObject info = new JSONObject(UserAccount.getCurrent(app).getJsonInfo());
		// Dropping the key from the cached JSON gives the account no introduction, so the editor
		// opened below must cope with a missing value.
		info.remove("introduction");
		UserAccount.getCurrent(app).setJsonInfo(info.toString());
		IntroductionActivity blank = Screens.open(new Intent(app, IntroductionActivity.class));
		blank.findViewById(R.id.titleBackBtn).performClick();
		assertTrue(Screens.idleUntil(() -> blank.isFinishing()));
	}
}
