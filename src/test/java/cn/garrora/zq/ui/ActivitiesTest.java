/*
 * Opens every activity declared in the app's package info after an SDK login. Each intent carries
 * a shared set of extras, with a per-screen bundle added on top when that screen's class name is a
 * key of the own map. Failures are collected instead of thrown, so one broken screen does not hide
 * the others. The single final assertion then lists every failing screen with its throwable and
 * top stack frame.
 */
package cn.garrora.zq.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.garrora.zq.Screens;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.zq.sdk.bean.NearHelpBean;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.util.ZQParamsExt;
import cn.garrora.zq.ui.account.ServiceTimeActivity;
import cn.garrora.zq.ui.help.EditHelpActivity;
import cn.garrora.zq.ui.photowall.PhotoWallListActivity;
import cn.garrora.zq.ui.tag.MoreTabActivity;
import cn.garrora.zq.ui.tag.TagSelectionActivity;
import cn.garrora.zq.ui.vcard.QRCardActivity;
import cn.garrora.zq.ui.photo.CropImageActivity;

import com.easemob.chat.EMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 清单里的每个界面都能在登录后创建、启动并显示
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Rule
	public final Screens.Backend backend = new Screens.Backend();

	@Test
	public void everyActivityOpens() throws Exception {
		Screens.logInWithSdk(backend.server, "13800000001", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// The extras that the callers of the screens which need one hand on.
		File picture = new File(app.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 40 by 30 PNG is written to the cache directory, so the path passed under
			// CropImageActivity.EXTRA_IMAGE_PATH points at a decodable image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// This one Bundle is put on every intent. Where two screens read the same name as
		// different types, the own map below supplies the variant.
		Bundle extras = new Bundle();
		GroupBean group = new GroupBean();
		group.setName("Hikers");
		group.setBrief("Weekend walks");
		extras.putSerializable("groupbean", group);
		extras.putString("dtype", "0");
		extras.putString("isfriends", "0");
		extras.putStringArrayList("urlList", new ArrayList<String>());
		extras.putString("URL", backend.server.base() + "/");
		extras.putString("userId", "100009");
		extras.putString("userto", "100009");
		extras.putInt("chatType", 1);
		extras.putSerializable("bean", new PostStats());
		extras.putString(CropImageActivity.EXTRA_IMAGE_PATH, picture.getPath());
		extras.putParcelable("message", EMMessage.createTxtSendMessage("hello", "100009"));
		// The X screens' openers hand on their own beans under some of the same names.
		Map<String, Bundle> own = new HashMap<String, Bundle>();
		ZQParamsExt params = new ZQParamsExt();
		params.addParam("HID", "1");
		params.addParam("UID", "100009");
		params.addParam("TITLE", "搬家");
		// END_TIME is 3600000 ms, one hour, after BEGIN_TIME, and both are added as long values.
		params.addParam("BEGIN_TIME", 1700000000000L);
		params.addParam("END_TIME", 1700003600000L);
		NearHelpBean help = new NearHelpBean();
		// The bean is filled from the params. Because per-screen extras go on after the shared
		// ones, it replaces the shared PostStats stored under "bean" for EditHelpActivity.
		help.paramToHelpBean(params);
		Bundle helpExtras = new Bundle();
		helpExtras.putSerializable("bean", help);
		own.put(EditHelpActivity.class.getName(), helpExtras);
		VcardBean vcard = new VcardBean();
		// The tag list is set to an empty list, so code that reads it gets a list with zero tags.
		vcard.setTagList(new ArrayList<TagBean>());
		Bundle cardBundle = new Bundle();
		cardBundle.putSerializable("VCARD", vcard);
		// The same vcard is stored under both VCARD and TAGS, and this bundle is nested in card
		// under both VCARD and LIST, so any of these names leads to the same bean.
		cardBundle.putSerializable("TAGS", vcard);
		Bundle card = new Bundle();
		card.putSerializable("bean", vcard);
		card.putBundle("VCARD", cardBundle);
		card.putBundle("LIST", cardBundle);
		card.putStringArrayList("clicked", new ArrayList<String>());
		ArrayList<GalleryWall> photos = new ArrayList<GalleryWall>();
		// One default GalleryWall makes photoList non-empty.
		photos.add(new GalleryWall());
		card.putSerializable("photoList", photos);
		for (Class<?> screen : new Class<?>[] { ServiceTimeActivity.class, QRCardActivity.class, TagSelectionActivity.class,
				MoreTabActivity.class, PhotoWallListActivity.class }) {
			// These five screens are all given the same card Bundle instance as their per-screen
			// extras.
			own.put(screen.getName(), card);
		}
		StringBuilder failures = new StringBuilder();
		// GET_ACTIVITIES makes the returned package info carry the activities array declared in
		// the manifest.
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			// The shared extras go on first and the per-screen ones second, so a per-screen key
			// such as "bean" overrides the shared value of the same name.
			Intent intent = new Intent().setClassName(app, info.name).putExtras(extras);
			if (own.containsKey(info.name)) {
				intent.putExtras(own.get(info.name));
			}
			// Throwable is caught rather than Exception, so Errors raised while a screen is
			// created or started are recorded as well.
			try {
				Screens.open(intent);
			} catch (Throwable t) {
				// A throwable can have an empty stack trace, and in that case null is appended as
				// the location.
				StackTraceElement at = t.getStackTrace().length > 0 ? t.getStackTrace()[0] : null;
				failures.append(info.name).append(": ").append(t).append(" at ").append(at).append('\n');
			}
		}
		// Comparing with the empty string makes the failure message the full list of screens that
		// failed to open.
		assertEquals("", failures.toString());
	}
}
