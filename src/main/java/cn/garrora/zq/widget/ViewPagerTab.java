/*
 * Hosts one horizontal strip that fills the scroll view's width, and views added through addView
 * go into it. setViewPager gives the strip as many weight units as the pager has pages (1 without
 * an adapter), so an indicator with weight 1 spans one page. scrollByOffset then shifts the first
 * indicator by whole and partial page widths.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * ViewPager的标签指示条：加入的指示视图占一页的宽度，随页面滑动平移
 */
public class ViewPagerTab extends HorizontalScrollView {

	private final LinearLayout strip;
	private CustomViewPager viewPager;

	public ViewPagerTab(Context context) {
		this(context, null);
	}

	public ViewPagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		// super.addView is needed here because this class's addView redirects into the strip.
		super.addView(strip, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(CustomViewPager viewPager) {
		this.viewPager = viewPager;
		strip.setWeightSum(viewPager.getAdapter() == null ? 1 : viewPager.getAdapter().getCount());
	}

	/** 指示视图加在内部的横向布局里，与指示条同高 */
	@Override
	public void addView(View child) {
		strip.addView(child);
		child.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	}

	/**
	 * 按页面位置和偏移移动指示视图
	 */
	public void scrollByOffset(int position, float offset) {
		if (viewPager == null || viewPager.getAdapter() == null || strip.getChildCount() == 0) {
			return;
		}
		// Example: a width of 900 with 3 pages gives 300 per page; position 1 with offset 0.5
		// moves the indicator to 450.
		float pageWidth = (float) getWidth() / viewPager.getAdapter().getCount();
		strip.getChildAt(0).setTranslationX((position + offset) * pageWidth);
	}
}
