/*
 * Adds custom tags through CustomTagActivity, opening a fresh screen for each tag, and watches the
 * application's own tag list. An empty name keeps the screen open with the please_input_tag toast
 * and adds nothing. Five names each finish their screen, leaving five tags with the last one added
 * first and marked clicked. A sixth name is refused with tag_selection_tip and the list stays at
 * five.
 */
package cn.garrora.zq.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.sdk.bean.TagBean;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 自定义标签：空的不收；输入的标签选中放在“我的标签”最前；已有五个时第六个被拒
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTagActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * Opens a new screen, types the name and presses the title's right button, with no idling, so
	 * the outcome has to be visible right after the click.
	 */
	private static CustomTagActivity add(String name) throws Exception {
		CustomTagActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CustomTagActivity.class));
		((EditText) screen.findViewById(R.id.tagEditView)).setText(name);
		screen.findViewById(R.id.titleRightBtn).performClick();
		return screen;
	}

	@Test
	public void addsUpToFive() throws Exception {
		Screens.logInWithSdk(backend.server, "13900230006", "secret06");
		// The list is fetched once and read again after each add, so the assertions rely on it
		// being the application's live list.
		List<TagBean> mine = ((ZQApplication) RuntimeEnvironment.getApplication()).getMyTagList();

		CustomTagActivity empty = add("");
		assertFalse(empty.isFinishing());
		assertEquals(empty.getString(R.string.please_input_tag), ShadowToast.getTextOfLatestToast());
		assertTrue(mine.isEmpty());

		for (String name : new String[] { "遛狗", "修车", "做饭", "插花", "陪练" }) {
			assertTrue(add(name).isFinishing());
		}
		assertEquals(5, mine.size());
		// The fifth name added, "陪练", must now be at index 0, with the earlier four after it.
		assertEquals("陪练", mine.get(0).getName());
		assertTrue(mine.get(0).isClicked());

		CustomTagActivity sixth = add("写字");
		assertFalse(sixth.isFinishing());
		// The refusal appears as a toast and the screen stays open, just as for the empty name.
		assertEquals(sixth.getString(R.string.tag_selection_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(5, mine.size());
	}
}
