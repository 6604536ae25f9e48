/*
 * Joins another user's help request from the nearby list through its collection button, and checks
 * that the server records the join. It then opens ActiveHelpActivity, switches to the participated
 * list and finds the request there. Leaving through the row's action button empties that list and
 * removes the join on the server.
 */
package cn.garrora.zq.fragment.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.fragment.NearHelpFragment;
import cn.garrora.zq.ui.help.ActiveHelpActivity;
import cn.garrora.zq.ui.help.HelpScreens;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 参加别人的求助：在附近的求助里点“收藏”参加，它出现在“我参与的”；在那里退出，它就不在了
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipateInFragmentTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void joinsAndLeavesAnothersHelp() throws Exception {
		String amy = Screens.signUp(backend.server, "13900220031", "pw", "nickname", "Amy");
		// publish returns the request's id, used to check the join on the server.
		String hid = HelpScreens.publish(backend.server, amy, "帮忙搬家", HelpScreens.LAT, HelpScreens.LNG);
		String me = HelpScreens.logInHere(backend.server, "13900220032", "secret32");
		NearHelpFragment near = HelpScreens.nearHelp();
		ListView nearList = HelpScreens.list(near.getView(), R.id.helpLV);
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(nearList).equals(Arrays.asList("帮忙搬家"))));
		HelpScreens.row(nearList, nearList.getHeaderViewsCount()).findViewById(R.id.collectionButton).performClick();
		// Checked without idling, so the join must be on the server by the time the click returns.
		assertTrue(HelpScreens.joined(backend.server, hid, me));

		ActiveHelpActivity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ActiveHelpActivity.class));
		// The right button switches to the participated list, whose view can appear later, hence
		// the wait for helpAddLV.
		mine.findViewById(R.id.rightBtn).performClick();
		assertTrue(Screens.idleUntil(() -> mine.findViewById(R.id.helpAddLV) != null));
		ListView list = HelpScreens.list(mine.getWindow().getDecorView(), R.id.helpAddLV);
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).equals(Arrays.asList("帮忙搬家"))));
		// On this list the row's action button leaves the request.
		HelpScreens.row(list, 0).findViewById(R.id.actionButton).performClick();
		assertTrue(Screens.idleUntil(() -> HelpScreens.titles(list).isEmpty()));
		assertFalse(HelpScreens.joined(backend.server, hid, me));
	}
}
