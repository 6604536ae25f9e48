/*
 * Drives the group-creation flow end to end against the backend rule's server: the type screen,
 * the name, picking and cropping a face, the description, the success screen and the return to the
 * main screen. ossAndPlace must run before any screen opens, because the flow uploads the face to
 * OSS and creates the group at the phone's last known GPS fix. After each click, started lets the
 * test poll until the current screen has launched the next one, and only then does Screens.next
 * take it. picture writes a real PNG file that is returned as the gallery result.
 */
package cn.garrora.zq.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * 建群：选类型、起名、选头像并裁剪、写介绍后，头像传到 OSS，服务器按当前位置建群，成功页显示后回到主界面的群组页
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupTypeActivityTest {

	/**
	 * JUnit applies this rule around each test; its server field is what the test seeds beforehand
	 * and inspects afterwards.
	 */
	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	/**
	 * What SplashActivity saves from the server's alconfig (the OSS settings), and the phone at the place: the
	 * last known GPS fix, with the address in its extras.
	 */
	public static void ossAndPlace(ZQServer server, double lat, double lng, String province, String city, String address) {
		Application app = RuntimeEnvironment.getApplication();
		Screens.useOss(server);
		// Both location permissions are granted first so that the app's location lookup can read
		// the fix registered below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The timestamp is now, so the fix does not carry a zero time.
		location.setTime(System.currentTimeMillis());
		// Province, city and address travel as extras on the Location itself; the test later
		// expects the address string as the group's location field.
		Bundle extras = new Bundle();
		extras.putString("province", province);
		extras.putString("city", city);
		extras.putString("address", address);
		location.setExtras(extras);
		// The fix is registered only for GPS_PROVIDER.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void createsAPublicGroupWithFaceAtThePhonesPlace() throws Exception {
		// Latitude 31.23 and the address given here are checked later against the created group's
		// lat and location fields.
		ossAndPlace(backend.server, 31.23, 121.47, "上海市", "上海市", "人民广场");
		String uid = Screens.logIn(backend.server, "13800000011", "secret11");
		GroupTypeActivity type = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GroupTypeActivity.class));
		// Choosing this layout is what the test later expects to see stored as public = 1.
		type.findViewById(R.id.public_group_layout).performClick();
		// The name screen may be started only after queued work runs, so the test idles until it
		// is the last started activity.
		Screens.idleUntil(() -> started(type, GroupNameActivity.class));

		GroupNameActivity name = Screens.next(type);
		((EditText) name.findViewById(R.id.group_name_editext)).setText("周末徒步");
		name.findViewById(R.id.titleRightBtn).performClick();

		GroupFaceActivity face = Screens.next(name);
		face.findViewById(R.id.group_face_upload_btn).performClick();
		// The chooser's options are added to the window's decor view with id 101 rather than to
		// the activity layout, so the test waits for that view to appear there.
		Screens.idleUntil(() -> face.getWindow().getDecorView().findViewById(101) != null);
		face.getWindow().getDecorView().findViewById(101).performClick(); // 从相册选
		ShadowActivity faceShadow = shadowOf(face);
		Intent pick = faceShadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the PNG's file URI as the pick result makes the face screen start a crop
		// request next.
		faceShadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent crop = faceShadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 300x300 green bitmap in the "data" extra; this is the image
		// expected to be uploaded as the group picture.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		faceShadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		face.findViewById(R.id.titleRightBtn).performClick();

		GroupDescriptionActivity description = Screens.next(face);
		((EditText) description.findViewById(R.id.group_description_edittext)).setText("每周六上午出发");
		description.findViewById(R.id.titleRightBtn).performClick();
		ShadowActivity descriptionShadow = shadowOf(description);
		// Submitting the description uploads the face and creates the group, and only then starts
		// the success screen, so the test waits for that start.
		Screens.idleUntil(() -> started(description, GoupCreateSucceedActivity.class));

		// Only one group exists on the server at this point, so the first value is the one just
		// created.
		ZQServer.Rec group = backend.server.groups.values().iterator().next();
		assertEquals("周末徒步", group.s("groupname"));
		assertEquals("每周六上午出发", group.s("descscription"));
		assertEquals(1, group.i("public"));
		assertEquals(uid, group.s("owner"));
		assertEquals(31.23, group.d("lat"), 1e-6);
		assertEquals("人民广场", group.s("location"));
		// grouppic must name an object that is actually held in the server's OSS objects, which
		// shows that the upload finished before the group was created.
		assertEquals(true, backend.server.objects.containsKey(group.s("grouppic")));
		Intent succeeded = descriptionShadow.getNextStartedActivity();
		// The success screen must receive the hxgroupid that the server assigned to the new group.
		assertEquals(group.s("hxgroupid"), succeeded.getStringExtra("hxgroupid"));

		GoupCreateSucceedActivity done = Screens.open(succeeded);
		done.findViewById(R.id.titleRightBtn).performClick();
		Intent main = shadowOf(done).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen receives GROUP_CREATE as true; the class comment says it then opens on
		// the groups page.
		assertEquals(true, main.getBooleanExtra("GROUP_CREATE", false));
	}

	/** Whether the screen that the activity (or any) started last is of the class. */
	public static boolean started(Activity from, Class<?> screen) {
		// Peek does not consume the intent, so a later Screens.next or getNextStartedActivity can
		// still take it; an intent with a null component, such as an implicit one, yields false.
		Intent last = shadowOf(from).peekNextStartedActivity();
		return last != null && last.getComponent() != null && last.getComponent().getClassName().equals(screen.getName());
	}

	/**
	 * Writes a 400x400 blue PNG named face.png to the cache dir, replacing any earlier file; PNG
	 * ignores the quality argument of 100.
	 */
	private static File picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
