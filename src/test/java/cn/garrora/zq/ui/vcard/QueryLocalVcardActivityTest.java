package cn.garrora.zq.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.VcardFragment;
import cn.garrora.zq.fragment.VcardTab;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 名片列表的搜索栏按名字查本机存的名片：只列出名字里有这个字的
 */
@RunWith(RobolectricTestRunner.class)
public class QueryLocalVcardActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void findsByName() throws Exception {
		String ming = Screens.signUp(backend.server, "13900200041", "secret41", "nickname", "阿明");
		String hong = Screens.signUp(backend.server, "13900200042", "secret42", "nickname", "小红");
		String me = Screens.logInWithSdk(backend.server, "13900200043", "secret43");
		backend.server.chat.addCard(me, ming);
		backend.server.chat.addCard(me, hong);

		VcardFragment tab = VcardTab.open();
		ListView cards = ((PullToRefreshListView) tab.getView().findViewById(R.id.vcardLv)).getRefreshableView();
		assertTrue(Screens.idleUntil(() -> cards.getAdapter().getCount() == 3));
		((EditText) tab.getView().findViewById(R.id.searchEdtTxt)).setText("明");
		tab.getView().findViewById(R.id.searchBtn).performClick();
		QueryLocalVcardActivity query = Screens.next(tab.getActivity());

		ListView found = query.findViewById(R.id.rssListView);
		assertTrue(Screens.idleUntil(() -> found.getAdapter().getCount() == 1));
		assertEquals("阿明", VcardTab.name(found, 0));
	}
}
