package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * 代替 ViewPagerIndicator 的 Indicator：一排标签，选中的标签下有滑动条。
 * 布局里用 FixedIndicatorView。
 */
public interface Indicator {

	/**
	 * The library's Indicator takes any ScrollBar; this one takes only a ColorBar.
	 */
	void setScrollBar(ColorBar scrollBar);

	void setOnTransitionListener(OnTransitionTextListener onTransitionListener);

	/** 随页面滑动移动滑动条 */
	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

	/** 用 adapter 的标签视图建立各个标签 */
	void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter);

	void setCurrentItem(int item);

	interface OnItemSelectedListener {
		void onItemSelected(View selectItemView, int select, int preSelect);
	}
}
