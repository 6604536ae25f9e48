package com.shizhefei.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 代替 ViewPagerIndicator 的 OnTransitionTextListener：选中和未选中的标签文字各用
 * 自己的字号（sp）和颜色。
 */
public class OnTransitionTextListener {

	private final float selectSize;
	private final float unSelectSize;
	private final int selectColor;
	private final int unSelectColor;

	public OnTransitionTextListener(float selectSize, float unSelectSize, int selectColor, int unSelectColor) {
		this.selectSize = selectSize;
		this.unSelectSize = unSelectSize;
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
	}

	/** tab 为 TextView 时按是否选中设字号和颜色 */
	public void onTransition(View tab, boolean selected) {
		// Switches only between the two looks; the library blends size and color with the scroll.
		if (tab instanceof TextView) {
			TextView text = (TextView) tab;
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectSize : unSelectSize);
			text.setTextColor(selected ? selectColor : unSelectColor);
		}
	}
}
