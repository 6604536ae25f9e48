/*
 * Lists nearby service providers when the phone cannot get a location, and checks that a
 * pull-to-refresh stops spinning once the location attempt fails. The provider is still listed,
 * from the location stored on her record, both before and after the refresh.
 */
package cn.garrora.zq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 附近的服务，手机定位不了时：仍列出服务者；下拉刷新等到定位失败就收起转圈
 */
@RunWith(RobolectricTestRunner.class)
public class NearServiceFragmentNoLocationTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void refreshStopsWhenTheLocationFails() throws Exception {
		// Amy's open card and stored lbslat/lbslng let the server list her without the phone's own
		// position.
		Screens.signUp(backend.server, "13900230041", "pw", "nickname", "Amy", "isopencard", 1, "lbslat", 31.21, "lbslng", 121.51);
		// Unlike NearServiceFragmentTest, no Screens.locateAt call is made here.
		Screens.logInWithSdk(backend.server, "13900230009", "secret09");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 定位客户端在报告后 200 毫秒停下（登录要过一次定位）

		NearServiceHost host = NearServiceHost.open();
		assertEquals(Arrays.asList("Amy"), NearServiceHost.names(host));
		PullToRefreshListView refresh = (PullToRefreshListView) host.fragment.getView().findViewById(R.id.serviceListView);
		// Lets the location client from the fragment's first load stop before the refresh starts a
		// new attempt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		refresh.setRefreshing(false); // 下拉
		// Confirms the refresh really started, so the wait below proves that it stopped on its
		// own.
		assertTrue(refresh.isRefreshing());
		assertTrue(Screens.idleUntil(() -> !refresh.isRefreshing()));
		// The failed location leaves the list as it was.
		assertEquals(Arrays.asList("Amy"), NearServiceHost.names(host));
	}
}
