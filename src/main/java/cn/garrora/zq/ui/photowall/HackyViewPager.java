package cn.garrora.zq.ui.photowall;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 
 * ViewPager that swallows the IllegalArgumentException
 * (pointerIndex out of range) which onInterceptTouchEvent may throw
 * and treats the event as not intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
            // Returning false means the pager does not take over the gesture, and the event keeps
            // going to its children.
            return false;
        }
    }

}
