/*
 * A GridView that measures itself at the full height of its rows and can report near-stationary
 * touches on empty grid space to a listener. Without a listener, touches are handled as in a plain
 * GridView.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class SlipGridView extends GridView {

	float downY = 0;
	float moveY = 0;
	private OnTouchInvalidPositionListener touchInvalidPositionListener ;

	public SlipGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipGridView(Context context) {
		super(context);
	}

	public SlipGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits. Passing
		// it with AT_MOST lets the grid take the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener touchInvalidPositionListener) {
		this.touchInvalidPositionListener = touchInvalidPositionListener;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(touchInvalidPositionListener == null) {
			return super.onTouchEvent(ev);
		} else {
			if (!isEnabled()) {
				// A disabled view that is clickable still consumes the touch
				// events, it just doesn't respond to them.
				return isClickable() || isLongClickable();
			}else{
				final int motionPosition = pointToPosition((int)ev.getX(), (int)ev.getY());
				if (motionPosition == INVALID_POSITION){
					final boolean handled = super.onTouchEvent(ev);
					switch(ev.getAction()){
					case MotionEvent.ACTION_DOWN:
						downY = ev.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						moveY =  Math.abs(ev.getY());
						// A move that stays within 2 pixels of the down point counts as a tap on
						// empty space, and the listener's return value decides whether the event
						// is consumed. Larger moves return the grid's own result.
						if( Math.abs(downY - moveY) <=2){
							return touchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
						}
						break;
					}
					return handled;
				}
				return super.onTouchEvent(ev);
			}
		}
	}


	public static interface OnTouchInvalidPositionListener {
		public boolean onTouchInvalidPosition(int motionEvent);
	}

}
