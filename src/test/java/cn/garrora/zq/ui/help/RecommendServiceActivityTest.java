/*
 * Checks that the recommend button on one's own published request opens the service list for that
 * request's tag, showing only providers with the tag in the required order. Three providers are
 * seeded: two with the cleaning tag, given 0.01 and 0.001, and one with another tag, given 0. The
 * expected list puts the one given 0.001 first, puts the one given 0.01 second, and leaves out the
 * third. names reads the name column of the resulting list.
 */
package cn.garrora.zq.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/**
 * 标签的服务者：在我发布的求助上点“推荐”，列出附近带这个标签的服务者，近的在前
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendServiceActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsServicesOfTheTag() throws Exception {
		HelpScreens.provider(backend.server, "13900220041", "Cat", "101|保洁", 0.01);
		HelpScreens.provider(backend.server, "13900220042", "Bob", "101|保洁", 0.001);
		HelpScreens.provider(backend.server, "13900220043", "Dan", "201|家教", 0);
		String me = HelpScreens.logInHere(backend.server, "13900220044", "secret44");
		HelpScreens.publish(backend.server, me, "打扫卫生", HelpScreens.LAT, HelpScreens.LNG);
		ActiveHelpActivity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ActiveHelpActivity.class));
		ListView released = HelpScreens.list(mine.getWindow().getDecorView(), R.id.helpPublicLV);
		// Waiting for exactly one row ensures the published request has loaded before its button
		// is clicked.
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(released).size() == 1));

		HelpScreens.row(released, 0).findViewById(R.id.recommendButton).performClick();
		// The stored tag is "101|保洁", but the extra carries only the text part after the bar.
		Intent open = HelpScreens.started(mine, RecommendServiceActivity.class);
		assertEquals("保洁", open.getStringExtra("TNAME"));
		RecommendServiceActivity services = Screens.open(open);
		ListView list = HelpScreens.list(services.getWindow().getDecorView(), R.id.serviceListView);
		assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("Bob", "Cat"))));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is re-checked on each step, so a list that has no adapter yet gives an empty
		// result instead of an exception, and idleUntil can keep polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) HelpScreens.row(list, i).findViewById(R.id.nameTextView)).getText().toString());
		}
		return names;
	}
}
