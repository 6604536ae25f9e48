/*
 * Checks that a group name containing a banned word is refused. The word is added to the server's
 * banned list, and the owner opens GroupNameActivity from the detail screen, types a name
 * containing the word and saves. The toast must be the special-word text, the server record must
 * keep the old name, and the name screen must stay open.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 改群名：新名字里有服务器不许用的词时提示，群名不变，界面留着
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNameActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void forbiddenWordKeepsTheOldName() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000141", "secret141");
		// The banned word is registered before the save, and the typed name only starts with it,
		// so the check must also catch the word inside a longer name.
		backend.server.bannedWords.add("赌场");
		ZQServer.Rec group = GroupDetailActivityTest.group(backend.server, "507", "跑步团", uid);
		GroupDetailActivity detail = GroupDetailActivityTest.openDetail(group, 1);
		detail.findViewById(R.id.group_name_layout).performClick();
		GroupNameActivity name = Screens.next(detail);

		((EditText) name.findViewById(R.id.group_name_editext)).setText("赌场老友");
		name.findViewById(R.id.titleRightBtn).performClick();
		// Waiting for any toast is enough here, because the assertions below pin down which text
		// it shows.
		Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);

		assertEquals(name.getString(R.string.mail_special_word_not_allow), ShadowToast.getTextOfLatestToast());
		assertEquals("跑步团", group.s("groupname"));
		// The screen stays open so the user can change the rejected name.
		assertFalse(name.isFinishing());
	}
}
