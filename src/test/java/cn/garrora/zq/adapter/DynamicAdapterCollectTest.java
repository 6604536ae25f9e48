/*
 * Logs in and opens the Near list through DynamicAdapterPraiseTest.nearList, then taps the collect
 * button of the seeded post twice. After each tap it checks the server's collections list, the
 * button's selected state and the latest toast.
 */
package cn.garrora.zq.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 收藏：在“附近”的动态上点收藏，服务器记下收藏，按钮变为已收藏；再点一次取消收藏
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DynamicAdapterCollectTest {

	/**
	 * Gives each test a fresh ZQServer that the app's requests go to.
	 */
	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void collectThenUncollect() throws Exception {
		MainActivity main = DynamicAdapterPraiseTest.nearList(backend.server, "13800000032", "周末一起爬山");
		String me = UserAccount.getCurrent(main).getUid();
		// The view is looked up once and reused for the second tap and for the selected checks.
		View collect = DynamicAdapterPraiseTest.row(main, "周末一起爬山").findViewById(R.id.collectionButton);
		collect.performClick();
		assertTrue(Screens.idleUntil(() -> !backend.server.collections.isEmpty()));
		// The first stored collection carries the logged-in user's uid.
		assertEquals(me, backend.server.collections.get(0).s("uid"));
		assertTrue(Screens.idleUntil(() -> collect.isSelected()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		collect.performClick();
		assertTrue(Screens.idleUntil(() -> backend.server.collections.isEmpty()));
		assertTrue(Screens.idleUntil(() -> !collect.isSelected()));
		assertEquals(main.getString(R.string.mail_delete_collect_succeed), ShadowToast.getTextOfLatestToast());
	}
}
