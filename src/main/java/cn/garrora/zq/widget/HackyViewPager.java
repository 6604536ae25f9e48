package cn.garrora.zq.widget;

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

    /**
     * support-v4 19.1 的ViewPager只有一个页面监听
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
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
