/*
 * Draws a pill-shaped switch by hand. onMeasure asks for 52 by 30 dp unless the parent fixes the
 * size, and onDraw picks the track color and knob side from the checked state that CompoundButton
 * toggles on click.
 */
package com.dalvitec.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关：点击切换选中状态。选中时底色为蓝色、圆钮在右，未选中时底色为灰色、圆钮在左。
 */
public class CheckSwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(0x2e, 0x8b, 0xe6);
	private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public CheckSwitchButton(Context context) {
		this(context, null);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Needed so that a tap toggles the checked state.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		// Half the height rounds the track ends fully. At density 2 and a height of 30 dp, the
		// radius is 30 px and the knob radius 26 px, leaving a 2 dp ring of track around the knob.
		float radius = height / 2;
		track.set(0, 0, getWidth(), height);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float cx = isChecked() ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2 * getResources().getDisplayMetrics().density,
				paint);
	}

	/**
	 * 界面销毁时调用：不再通知监听者
	 */
	public void release() {
		setOnCheckedChangeListener(null);
	}
}
