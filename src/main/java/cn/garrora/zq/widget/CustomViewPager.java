/*
 * A view pager whose paging gestures can be switched off with setScanScroll; page changes then
 * happen only through calls in code.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {

	/** 是否允许手势滑动 */
	private boolean scanScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	/**
	 * support-v4 19.1 的ViewPager只有一个页面监听，每个页面只设一个监听
	 */
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		setOnPageChangeListener(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When paging is disabled, the short-circuit skips the base class entirely, so the pager
		// neither intercepts nor consumes touches, and children or parents get them instead.
		return scanScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scanScroll && super.onTouchEvent(event);
	}
}
