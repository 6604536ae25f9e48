/*
 * Drives the charity-broadcast publishing flow against the backend from the Screens.Backend rule.
 * A user signed up with ischeck 1 logs in and goes from the main screen's publish tab through the
 * WhatBroadcast intro into CommonwealBroadcastActivity. There the test fills in the title and
 * content and picks one gallery photo. Publish is then pressed three times: with the data center
 * unreachable, after the server user's ischeck is set to 0, and after it is set back to 1, with a
 * one-second wait before each retry. The last press must leave one record in server.dynamics,
 * whose fields, stored picture and next screen are checked.
 */
package cn.garrora.zq.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mine.MyTrendsActivity;
import cn.garrora.zq.ui.photo.PickLocalPhotoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 发布公益广播：实名认证过的用户从发布入口进入，写标题、内容、选一张图后发布，服务器记下这条广播
 */
@RunWith(RobolectricTestRunner.class)
public class CommonwealBroadcastActivityTest {

	/**
	 * The rule gives the test its own backend; every server collection read below (users,
	 * dynamics, objects) belongs to it.
	 */
	@Rule
	public final Screens.Backend backend = new Screens.Backend();
	@Test
	public void checkedUserPublishesABroadcast() throws Exception {
		Screens.signUp(backend.server, "13800000053", "secret53", "ischeck", 1);
		String uid = Screens.logIn(backend.server, "13800000053", "secret53");
		// Reuses the helpers of SendDynamicActivityTest, so the storage settings, location and
		// gallery image match the ordinary dynamic-post test.
		SendDynamicActivityTest.ossAndLocation(backend.server);
		SendDynamicActivityTest.galleryPicture();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Screens.open(new Intent(app, MainActivity.class));
		main.findViewById(R.id.publicTab).performClick();
		main.findViewById(R.id.publish_broadcast).performClick();
		// The cast fixes that the publish-broadcast entry leads to the WhatBroadcast intro screen.
		WhatBroadcast intro = Screens.next(main);
		intro.findViewById(R.id.continueButton).performClick();
		Intent open = shadowOf(intro).getNextStartedActivity();
		assertEquals(CommonwealBroadcastActivity.class.getName(), open.getComponent().getClassName());
		// Built through a controller rather than Screens.open so the picker's result intent can
		// later go to this same instance with newIntent.
		ActivityController<CommonwealBroadcastActivity> controller = Robolectric
				.buildActivity(CommonwealBroadcastActivity.class, open).setup();
		CommonwealBroadcastActivity broadcast = controller.get();
		((EditText) broadcast.findViewById(R.id.titleEditText)).setText("寻找走失老人");
		((EditText) broadcast.findViewById(R.id.contentEditText)).setText("今早在公园走失，穿蓝色外套");
		// Position 0 of the picture grid is the add tile, as in the ordinary post test; clicking
		// its image opens the action sheet.
		GridView grid = (GridView) broadcast.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemPhotoImageView).performClick();
		// The always-true condition only gives queued UI work a chance to run, so the action sheet
		// exists before its text is searched.
		Screens.idleUntil(() -> true);
		SendDynamicActivityTest.clickText(broadcast, broadcast.getString(R.string.select_photo));
		PickLocalPhotoActivity pick = Screens.next(broadcast);
		GridView photos = (GridView) pick.findViewById(R.id.photoWallGridView);
		// Selects the first cell, which is the picture galleryPicture made the latest image.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		pick.findViewById(R.id.titleRightBtn).performClick();
		// The picker's confirm starts the publishing screen again; passing that intent to
		// newIntent hands the chosen photo to the existing activity, which keeps the typed title
		// and content.
		controller.newIntent(shadowOf(pick).getNextStartedActivity());

		AppConfig.getInstance(app).setDataCenter("http://127.0.0.1:1/oss/"); // 图片存储起初连不上：提示上传失败，可再发布
		broadcast.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(() -> SendDynamicActivityTest.dialogSays(broadcast, R.string.publish_photo_upload_error)));
		// A still-enabled button shows that a failed upload leaves the form ready for another
		// press.
		assertTrue(broadcast.findViewById(R.id.titleRightBtn).isEnabled());
		// The error dialog is closed through its right button before the storage settings are
		// changed.
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		Screens.useOss(backend.server);
		backend.server.users.get(uid).set("ischeck", 0); // 服务器拒绝这条广播：提示原因，可再发布
		Thread.sleep(1000); // 发布键一秒内只认一次
		broadcast.findViewById(R.id.titleRightBtn).performClick();
		// The button becoming enabled again marks the end of the refused attempt; at that point
		// the dialog must be showing and no dynamic may be stored.
		assertTrue(Screens.idleUntil(() -> broadcast.findViewById(R.id.titleRightBtn).isEnabled()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && backend.server.dynamics.isEmpty());
		backend.server.users.get(uid).set("ischeck", 1);
		// The same one-second wait as before, so the third press is not ignored.
		Thread.sleep(1000);
		broadcast.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(() -> !backend.server.dynamics.isEmpty()));
		// Only one dynamic exists here, so the first value is the broadcast.
		ZQServer.Rec radio = backend.server.dynamics.values().iterator().next();
		assertEquals(uid, radio.s("uid"));
		assertEquals("寻找走失老人", radio.s("title"));
		assertEquals("今早在公园走失，穿蓝色外套", radio.s("content"));
		// The stored record must carry isradio 1, which the ordinary post test does not check.
		assertEquals(1, radio.i("isradio"));
		// piclist must name an object that was actually uploaded to the backend's store.
		assertTrue(backend.server.objects.containsKey(radio.s("piclist")));
		// Finishing is polled because it follows the asynchronous publish; the started activity is
		// then read from the finished screen.
		assertTrue(Screens.idleUntil(() -> broadcast.isFinishing()));
		assertEquals(MyTrendsActivity.class.getName(),
				shadowOf(broadcast).getNextStartedActivity().getComponent().getClassName());
	}
}
