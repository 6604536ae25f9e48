/*
 * Checks that the Activity tab of a person's profile lists that person's posts from the server.
 * The test publishes a post for a new user over HTTP, logs in as someone else and opens the user's
 * profile. It then taps the tab and polls until the list has a data row.
 */
package cn.garrora.zq.fragment.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivityTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 资料页的“动态”页：列出此人在服务器上的动态
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void listsTheUsersPosts() throws Exception {
		String amy = Screens.signUp(backend.server, "13900000081", "pw", "nickname", "Amy");
		// Publishes the post straight through the server's HTTP endpoint; the content is
		// URL-encoded because it is Chinese text in a query string.
		Screens.read(backend.server.base() + "/server/userdynamic/adddynamic.jsp?uid=" + amy + "&content="
				+ URLEncoder.encode("周末去爬山", "UTF-8") + "&piclist=a.jpg&dtype=0&issee=1&lat=31.2&lng=121.5");
		Screens.logIn(backend.server, "13800000081", "secret81");
		PersonalDetailsActivity card = PersonalDetailsActivityTest.openCard(amy);

		card.findViewById(R.id.personal_activity).performClick();
		// A one-element array lets the lambda hand back the list it finds, since locals captured
		// by a lambda must be effectively final.
		ListView[] list = new ListView[1];
		assertTrue(Screens.idleUntil(() -> {
			for (Fragment f : card.getSupportFragmentManager().getFragments()) {
				View page = f instanceof MyActivityFragment ? f.getView() : null;
				if (page != null && page.findViewById(R.id.refreshView) != null) {
					list[0] = ((PullToRefreshListView) page.findViewById(R.id.refreshView)).getRefreshableView();
				}
			}
			// Done once the adapter holds more rows than headers and footers, that is, at least
			// one post.
			return list[0] != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount() + list[0].getFooterViewsCount();
		}));
		View row = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
		assertEquals("周末去爬山", ((TextView) row.findViewById(R.id.pa_introductionTextView)).getText().toString());
	}
}
