/*
 * Inflates every layout constant found by reflection on R.layout into a throwaway parent. It
 * collects each failure with its root cause and asserts only at the end, so one run lists all
 * broken layouts.
 */
package cn.garrora.zq;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 逐个加载 R.layout 中的布局：布局里写了不存在的视图类或资源时，列出这些布局并失败。
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The AppTheme wrapper lets theme attributes in the layouts resolve.
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AppTheme));
		FrameLayout parent = new FrameLayout(activity);
		List<String> failed = new ArrayList<String>();
		for (Field field : R.layout.class.getFields()) {
			try {
				// The parent supplies layout params without attaching, so nothing piles up in it.
				inflater.inflate(field.getInt(null), parent, false);
			} catch (RuntimeException | LinkageError e) {
				// Catching LinkageError as well covers view classes that fail to load; the
				// innermost cause is what gets listed.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(field.getName() + ": " + cause);
			}
		}
		assertTrue("layouts that do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
	}
}
