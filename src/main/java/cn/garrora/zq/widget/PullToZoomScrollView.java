/*
 * A scroll view that scales its header while the user pulls down at the top, and restores it on
 * release. Only the first child of the content group counts as the header.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 顶部下拉时放大头部的ScrollView：头部为内容布局的第一个子视图，松手后复原
 */
public class PullToZoomScrollView extends ScrollView {

	/** 最大放大比例 */
	private static final float MAX_SCALE = 1.5f;

	private float startY = -1;
	private float scale = 1f;

	public PullToZoomScrollView(Context context) {
		super(context);
	}

	public PullToZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View header = getHeader();
		if (header != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					// The pull is measured from where the finger was when the view first sat at
					// the top, not from the down event.
					if (startY < 0) {
						startY = ev.getY();
					}
					float pull = ev.getY() - startY;
					if (pull > 0) {
						// A pull of one header height adds 0.5 to the scale: header 200 and pull
						// 100 give 1.25, and a pull of 200 reaches the 1.5 cap. Consuming the
						// event stops the view from scrolling in the meantime.
						setZoom(header, Math.min(MAX_SCALE, 1f + pull / Math.max(header.getHeight(), 1) / 2));
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (scale > 1f) {
					setZoom(header, 1f);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private View getHeader() {
		if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
			return null;
		}
		ViewGroup content = (ViewGroup) getChildAt(0);
		return content.getChildCount() > 0 ? content.getChildAt(0) : null;
	}

	private void setZoom(View header, float scale) {
		this.scale = scale;
		// Putting the pivot at the top edge makes the header grow downward.
		header.setPivotY(0);
		header.setScaleX(scale);
		header.setScaleY(scale);
	}
}
