/*
 * Opens MenuActivity with no login and checks that clicking the view with id delete, the close
 * control, finishes it.
 */
package cn.garrora.zq.ui.publish;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 旧的发布菜单：点“关闭”关掉菜单
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void closeButtonClosesTheMenu() throws Exception {
		MenuActivity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
		menu.findViewById(R.id.delete).performClick();
		// No idling happens between the click and this check, so the activity has to be finishing
		// by the time the click returns.
		assertTrue(menu.isFinishing());
	}
}
