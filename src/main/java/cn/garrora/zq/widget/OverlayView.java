/*
 * A guide overlay that fills itself with a translucent colour and clears a circle set by
 * setCircle. The circle starts at radius zero, so nothing is cleared until setCircle is called.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * 功能引导的遮罩：半透明底色上挖出一个透明的圆（圆心和半径以像素计）
 */
public class OverlayView extends View {

	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float centerX, centerY, radius;

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setCircle(float centerX, float centerY, float radius) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing into an offscreen layer keeps the CLEAR paint from wiping what lies under this
		// view, so only the fill gets the hole.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawColor(0x99000000);
		canvas.drawCircle(centerX, centerY, radius, clearPaint);
		canvas.restoreToCount(layer);
	}
}
