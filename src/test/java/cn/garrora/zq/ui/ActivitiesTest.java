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
import cn.garrora.zq.ui.photo.CropImageActivity;

import com.easemob.chat.EMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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
		Screens.logIn(backend.server, "13800000001", "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// The extras that the callers of the screens which need one hand on.
		File picture = new File(app.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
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
		extras.putInt("chatType", 1);
		extras.putSerializable("bean", new PostStats());
		extras.putString(CropImageActivity.EXTRA_IMAGE_PATH, picture.getPath());
		extras.putParcelable("message", EMMessage.createTxtSendMessage("hello", "100009"));
		StringBuilder failures = new StringBuilder();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Intent intent = new Intent().setClassName(app, info.name).putExtras(extras);
			try {
				Screens.open(intent);
			} catch (Throwable t) {
				StackTraceElement at = t.getStackTrace().length > 0 ? t.getStackTrace()[0] : null;
				failures.append(info.name).append(": ").append(t).append(" at ").append(at).append('\n');
			}
		}
		assertEquals("", failures.toString());
	}
}
