/*
 * Opens the skill screen from the profile, picks two catalogue tags and confirms with the title's
 * right button. The server and local taglists must then both equal "101|保洁,301|摄影". The file also
 * holds shown, which the other skill tests use to find catalogue or slot views by text once the
 * screen has laid them out.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的技能：从标签表里选两个技能，确定后保存到服务器和本机
 */
@RunWith(RobolectricTestRunner.class)
public class MySkillActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** The shown views with the text, once the screen has laid them out (empty while none). */
	static ArrayList<View> shown(Activity activity, String text) {
		// Each call moves the paused main looper's clock on 50 ms, so delayed posts from the
		// screen can run before the search; when called again from idleUntil, each call moves time
		// on once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ArrayList<View> found = new ArrayList<View>();
		// Matching is by substring and ignores case, so any view whose text contains the word
		// counts.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	@Test
	public void chosenSkillsAreSaved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = Screens.logIn(backend.server, "13800000031", "secret31");
		MyProfileActivity profile = Screens.open(new Intent(app, MyProfileActivity.class));
		profile.findViewById(R.id.skillLayout).performClick();
		MySkillActivity skills = Screens.next(profile);

		assertTrue(Screens.idleUntil(() -> !shown(skills, "保洁").isEmpty()));
		// Each pick fills the next free slot in turn: the first goes to tagText1 and the second to
		// tagText2, as the asserts below check.
		shown(skills, "保洁").get(0).performClick();
		shown(skills, "摄影").get(0).performClick();
		assertEquals("保洁", ((android.widget.TextView) skills.findViewById(R.id.tagText1)).getText().toString());
		assertEquals("摄影", ((android.widget.TextView) skills.findViewById(R.id.tagText2)).getText().toString());
		skills.findViewById(R.id.titleRightBtn).performClick();

		assertTrue(Screens.idleUntil(() -> skills.isFinishing()));
		// The saved order follows the picking order, with each entry written as its catalogue id
		// and name.
		assertEquals("101|保洁,301|摄影", backend.server.users.get(uid).s("taglist"));
		assertEquals("101|保洁,301|摄影", new JSONObject(UserAccount.getCurrent(app).getJsonInfo()).getString("taglist"));
	}
}
