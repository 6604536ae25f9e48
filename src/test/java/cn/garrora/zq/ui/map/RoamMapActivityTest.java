package cn.garrora.zq.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.UserAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 地点漫游：按城市和关键字搜索，地址库没有这个地点时提示找不到（地图替身没有地址库）；没选地点时“完成”只提示先选地点，不开始漫游
 */
@RunWith(RobolectricTestRunner.class)
public class RoamMapActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void completeNeedsAChosenPlace() throws Exception {
		Screens.logIn(backend.server, "13800000191", "secret191");
		Application app = RuntimeEnvironment.getApplication();
		RoamMapActivity roam = Screens.open(new Intent(app, RoamMapActivity.class));

		((TextView) roam.findViewById(R.id.city)).setText("上海");
		((TextView) roam.findViewById(R.id.geocodekey)).setText("外滩");
		roam.findViewById(R.id.geocode).performClick();
		assertTrue(Screens.idleUntil(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, ((ListView) roam.findViewById(R.id.poiListView)).getAdapter().getCount());

		roam.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(roam.getString(R.string.roam_location), ShadowToast.getTextOfLatestToast());
		assertFalse(roam.isFinishing());
		assertFalse(UserAccount.getCurrent(app).isRoam());
	}
}
