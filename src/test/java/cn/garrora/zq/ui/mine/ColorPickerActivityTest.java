/*
 * Drags the picker's brightness bar toward its white end and checks that the picked colour gets
 * lighter. The finish button must then return that exact colour with RESULT_OK under the "color"
 * extra and close the screen.
 */
package cn.garrora.zq.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.Screens;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选颜色（X）：把亮度条拖向白的一头，选中的颜色变浅，点完成把它交回给调用的界面
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

	/** 手指从条的中间拖到 x 处 */
	private static void drag(View view, float x, float y) {
		// The events are spaced 50 ms apart with no meta state, and the finger goes down at the
		// bar's horizontal middle.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void lighterColourIsReturned() throws Exception {
		ColorPickerActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class));
		ColorPicker picker = (ColorPicker) screen.findViewById(R.id.picker);
		int before = picker.getColor();
		View bar = screen.findViewById(R.id.svbar);
		// The drag positions are computed from the bar's size, so the bar must already be laid out
		// with a non-zero width.
		assertTrue(bar.getWidth() > 0);
		// The finger moves from the middle to a quarter of the width, at half the bar's height.
		drag(bar, bar.getWidth() / 4f, bar.getHeight() / 2f);
		int picked = picker.getColor();
		assertNotEquals(before, picked);
		// Red and blue must both rise, the sign that the colour moved toward white.
		assertTrue(Color.red(picked) > Color.red(before) && Color.blue(picked) > Color.blue(before)); // 向白色靠近

		screen.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The returned extra must equal the colour read back from the picker after the drag.
		assertEquals(picked, shadowOf(screen).getResultIntent().getIntExtra("color", 0));
		assertTrue(screen.isFinishing());
	}
}
