/*
 * Checks that the owner can edit the group's name and description. Each edit clicks a row on the
 * detail screen, keeps the for-result intent, takes the child screen with Screens.next, types,
 * saves through the title button, and waits for the child to finish. The server record must
 * change, and then the child's result code and intent are handed to the detail screen with
 * receiveResult, which must show the new text.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * 群资料：群主改群名和群介绍，服务器保存，资料页显示新的
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityEditTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void ownerRenamesAndRedescribesTheGroup() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000024", "secret24");
		ZQServer.Rec group = GroupDetailActivityTest.group(backend.server, "504", "跑步团", uid);
		GroupDetailActivity detail = GroupDetailActivityTest.openDetail(group, 1);
		ShadowActivity shadow = shadowOf(detail);

		detail.findViewById(R.id.group_name_layout).performClick();
		// peekNextStartedActivityForResult leaves the intent in the queue. The copy is kept so
		// receiveResult can match the result to this request.
		Intent nameIntent = shadow.peekNextStartedActivityForResult().intent;
		GroupNameActivity name = Screens.next(detail);
		((EditText) name.findViewById(R.id.group_name_editext)).setText("夜跑团");
		name.findViewById(R.id.titleRightBtn).performClick();
		Screens.idleUntil(name::isFinishing);
		// The server record is read directly, so this checks the save before the detail screen has
		// received any result.
		assertEquals("夜跑团", group.s("groupname"));
		shadow.receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("夜跑团", ((TextView) detail.findViewById(R.id.group_detail_name)).getText().toString());

		detail.findViewById(R.id.group_detail_brief_layout).performClick();
		Intent briefIntent = shadow.peekNextStartedActivityForResult().intent;
		GroupDescriptionActivity brief = Screens.next(detail);
		((EditText) brief.findViewById(R.id.group_description_edittext)).setText("每晚八点江边");
		brief.findViewById(R.id.titleRightBtn).performClick();
		Screens.idleUntil(brief::isFinishing);
		// "descscription" is the key the group record uses, spelled the same way as in the
		// fixture.
		assertEquals("每晚八点江边", group.s("descscription"));
		// The name is checked again to show that saving the description did not overwrite the
		// renamed group.
		assertEquals("夜跑团", group.s("groupname"));
		shadow.receiveResult(briefIntent, shadowOf(brief).getResultCode(), shadowOf(brief).getResultIntent());
		assertEquals("每晚八点江边", ((TextView) detail.findViewById(R.id.group_detail_group_brief)).getText().toString());
	}
}
