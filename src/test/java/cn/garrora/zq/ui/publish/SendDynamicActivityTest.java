/*
 * Tests publishing an ordinary dynamic and holds helpers that other publish tests share. The test
 * logs in, types content, picks the professional type and adds the gallery picture through the add
 * tile, the action sheet and PickLocalPhotoActivity. The picker's result goes back into the same
 * activity through its controller. A first publish with the data center unreachable must show the
 * upload error and leave the button enabled. After storage is restored and one second has passed,
 * a second publish must store one dynamic that matches the input and the fixed location, then
 * finish into MyTrendsActivity.
 */
package cn.garrora.zq.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.mine.MyProfileActivityTest;
import cn.garrora.zq.ui.mine.MyTrendsActivity;
import cn.garrora.zq.ui.photo.PhotoWallActivityTest;
import cn.garrora.zq.ui.photo.PickLocalPhotoActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 发布动态：写内容、从相册选一张图、选类型后发布，图片经 OSS 上传，服务器记下这条动态并打开“我的动态”
 */
@RunWith(RobolectricTestRunner.class)
public class SendDynamicActivityTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/** What SplashActivity saves from the server's alconfig, and a position fix for the location client. */
	public static void ossAndLocation(ZQServer server) {
		Screens.useOss(server);
		// The latitude set here is the value the stored post's lat is compared with, within 1e-6.
		Screens.locateAt(31.23, 121.47);
	}

	/** A picture in the phone's gallery (the media store), which the photo picker lists as its latest image. */
	public static File galleryPicture() throws Exception {
		// The picture file comes from the profile test's helper, and PhotoWallActivityTest.gallery
		// registers it so the picker lists it.
		File picture = MyProfileActivityTest.picture("beach.png", 60, 40);
		PhotoWallActivityTest.gallery(picture);
		return picture;
	}

	/** Clicks the view showing the text in the activity's window. */
	public static void clickText(android.app.Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first match is clicked; when no view shows the text, get(0) throws, so a
		// missing label fails the test here.
		found.get(0).performClick();
	}

	/** Whether the latest dialog shows the string's text. */
	public static boolean dialogSays(android.app.Activity activity, int text) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing dialog or a missing message view both give false, so idleUntil can poll this
		// before any dialog has appeared.
		View msg = dialog == null ? null : dialog.findViewById(com.dalvitec.support.R.id.msg_dialog_detail_msg);
		// The message must equal the resolved string exactly, not merely contain it.
		return msg != null && ((TextView) msg).getText().toString().equals(activity.getString(text));
	}

	@Test
	public void publishesTextAndPicture() throws Exception {
		String uid = Screens.logIn(backend.server, "13800000011", "secret11");
		ossAndLocation(backend.server);
		File picture = galleryPicture();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<SendDynamicActivity> controller = Robolectric
				.buildActivity(SendDynamicActivity.class, new Intent(app, SendDynamicActivity.class)).setup();
		SendDynamicActivity send = controller.get();
		((EditText) send.findViewById(R.id.dynamicInfoEditText)).setText("周末帮忙搬家");
		((View) send.findViewById(R.id.professionalCheckBox).getParent()).performClick();
		// the add tile, then 从相册选择 in the action sheet
		GridView grid = (GridView) send.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemPhotoImageView).performClick();
		Screens.idleUntil(() -> true);
		clickText(send, send.getString(R.string.select_photo));
		PickLocalPhotoActivity pick = Screens.next(send);
		GridView photos = (GridView) pick.findViewById(R.id.photoWallGridView);
		View cell = photos.getAdapter().getView(0, null, photos);
		// The click at position 0 uses the cell view from the adapter and id 0, which selects the
		// single gallery picture.
		photos.performItemClick(cell, 0, 0);
		pick.findViewById(R.id.titleRightBtn).performClick();
		Intent back = shadowOf(pick).getNextStartedActivity();
		assertEquals(SendDynamicActivity.class.getName(), back.getComponent().getClassName());
		// Delivers the picker's result to the same SendDynamicActivity instance, which keeps the
		// typed content and chosen type.
		controller.newIntent(back);

		AppConfig.getInstance(app).setDataCenter("http://127.0.0.1:1/oss/"); // 图片存储起初连不上：提示上传失败，可再发布
		send.findViewById(R.id.titleRightBtn).performClick();
		assertTrue(Screens.idleUntil(() -> dialogSays(send, R.string.publish_photo_upload_error)));
		// A still-enabled button after the failure means the user can press publish again.
		assertTrue(send.findViewById(R.id.titleRightBtn).isEnabled());
		ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.msg_dialog_btn_right).performClick();
		Screens.useOss(backend.server);
		Thread.sleep(1000); // 发布键一秒内只认一次
		send.findViewById(R.id.titleRightBtn).performClick();
		// Publishing runs asynchronously, so the test polls until the backend holds a dynamic.
		assertTrue(Screens.idleUntil(() -> !backend.server.dynamics.isEmpty()));
		ZQServer.Rec post = backend.server.dynamics.values().iterator().next();
		assertEquals(uid, post.s("uid"));
		assertEquals("周末帮忙搬家", post.s("content"));
		// For this input (professional type chosen, nearby switch untouched), the record must
		// store both dtype and issee as the string "0".
		assertEquals("0", post.s("dtype"));
		assertEquals("0", post.s("issee"));
		assertEquals(31.23, post.d("lat"), 1e-6);
		// piclist must name an object that the upload put into the backend's store.
		assertTrue(backend.server.objects.containsKey(post.s("piclist")));
		// The screen finishes only after a successful publish; MyTrendsActivity is then read from
		// its started intents.
		assertTrue(Screens.idleUntil(() -> send.isFinishing()));
		assertEquals(MyTrendsActivity.class.getName(),
				shadowOf(send).getNextStartedActivity().getComponent().getClassName());
	}
}
