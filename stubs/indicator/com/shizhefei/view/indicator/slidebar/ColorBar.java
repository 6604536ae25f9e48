package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

/**
 * 代替 ViewPagerIndicator 的 ColorBar：选中标签下一条给定颜色、给定高度（像素）的滑动条。
 */
public class ColorBar {

	private final int color;
	private final int height;

	public ColorBar(Context context, int color, int height) {
		this.color = color;
		this.height = height;
	}

	public int getColor() {
		return color;
	}

	public int getHeight() {
		return height;
	}
}
