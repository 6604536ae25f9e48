/*
 * On the first visit, the publish-dynamic item opens the intro with a visible next button. Next
 * finishes the intro and starts SendDynamicActivity. On the second visit main starts
 * SendDynamicActivity itself, so the intro is not shown again.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.ui.publish.SendDynamicActivity;
import cn.garrora.zq.ui.publish.WhatDynamicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 发布入口：点中间的发布，再点“发布动态”；第一次先看“什么是动态”，点下一步去发动态，以后直接去发动态
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPublishDynamicTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void firstPublishShowsTheIntroThenTheEditor() throws Exception {
		Screens.logIn(backend.server, "13800000051", "secret51");
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.publicTab).performClick();
		// The publish tab reveals the publish menu root before any item is chosen.
		assertEquals(View.VISIBLE, main.findViewById(R.id.publish_root).getVisibility());
		main.findViewById(R.id.publish_dynamic).performClick();
		WhatDynamicActivity intro = Screens.next(main);
		assertEquals(View.VISIBLE, intro.findViewById(R.id.nextButton).getVisibility());
		intro.findViewById(R.id.nextButton).performClick();
		// The intro closes itself on handing over, so back does not return to it.
		assertTrue(intro.isFinishing());
		assertEquals(SendDynamicActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// The second round checks main's own started intent, since no intro is shown in between.
		main.findViewById(R.id.publicTab).performClick();
		main.findViewById(R.id.publish_dynamic).performClick();
		assertEquals(SendDynamicActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
