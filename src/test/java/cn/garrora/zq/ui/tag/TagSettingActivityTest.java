/*
 * Seeds the backend user's taglist with two tags and opens TagSettingActivity through an
 * ActivityController so the test can pause and resume it. The plus button leads into
 * TagSelectionActivity, where the existing tags arrive preselected. Removing the first one and
 * finishing rewrites the server's taglist. The setting list is checked again only after a pause
 * and resume, when it should have reloaded.
 */
package cn.garrora.zq.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

/**
 * 我的标签：列出服务器上我的标签；点加号到选标签界面，已有的标签已选上，点掉一个再完成，服务器和列表都少了它
 */
@RunWith(RobolectricTestRunner.class)
public class TagSettingActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Collects each row's text in adapter order for comparison with an expected list of names.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textView)).getText().toString());
		}
		return names;
	}

	@Test
	public void showsAndRemovesMyTags() throws Exception {
		String me = Screens.logInWithSdk(backend.server, "13900230003", "secret03");
		// Comma-separated id|name pairs, the same form the selection screen writes back.
		backend.server.users.get(me).set("taglist", "101|保洁,201|家教");

		// Built with a controller rather than Screens.open so the test can drive pause and resume
		// later.
		ActivityController<TagSettingActivity> controller = Robolectric.buildActivity(TagSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TagSettingActivity.class)).setup();
		TagSettingActivity setting = controller.get();
		ListView list = (ListView) setting.findViewById(R.id.tagSettingLv);
		assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("保洁", "家教"))));

		setting.findViewById(R.id.titleRightImgBtn).performClick();
		// The plus button starts TagSelectionActivity, taken here as the next activity the setting
		// screen started.
		TagSelectionActivity selection = Screens.next(setting);
		TextView first = (TextView) selection.findViewById(R.id.tagTxt1);
		// Existing tags come in preselected: 保洁 in slot one and 家教 in slot two.
		assertTrue(Screens.idleUntil(() -> first.getText().toString().equals("保洁")));
		assertEquals("家教", ((TextView) selection.findViewById(R.id.tagTxt2)).getText().toString());
		// Tapping slot one drops 保洁, and 家教 moves up into slot one.
		selection.findViewById(R.id.tagView1).performClick();
		assertEquals("家教", first.getText().toString());
		selection.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(selection.isFinishing());
		assertEquals("201|家教", backend.server.users.get(me).s("taglist"));

		// The setting screen is expected to refresh its list from the server once it resumes.
		controller.pause().resume();
		assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("家教"))));
	}
}
