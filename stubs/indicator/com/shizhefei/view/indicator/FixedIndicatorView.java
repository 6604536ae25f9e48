package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * 代替 ViewPagerIndicator 的 FixedIndicatorView：标签等宽横排，点击标签即选中并回调，
 * 选中标签的底部画 ColorBar，随 onPageScrolled 移动。
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

	private final Paint paint = new Paint();
	private ColorBar scrollBar;
	private OnTransitionTextListener transition;
	private OnItemSelectedListener onItemSelectedListener;
	private int current;
	private float position;

	public FixedIndicatorView(Context context) {
		this(context, null);
	}

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setScrollBar(ColorBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	@Override
	public void setOnTransitionListener(OnTransitionTextListener onTransitionListener) {
		transition = onTransitionListener;
		setCurrentItem(current);
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	@Override
	public void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
		// 选中哪个标签由 IndicatorViewPager.setAdapter 随后的 setCurrentItem 决定
		removeAllViews();
		// Each tab is built with a null convertView, while the library hands the previous tab view
		// back for reuse.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			View tab = adapter.getViewForTab(i, null, this);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pre = current;
					setCurrentItem(index);
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(v, index, pre);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	public void setCurrentItem(int item) {
		current = item;
		position = item;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
			if (transition != null) {
				transition.onTransition(getChildAt(i), i == item);
			}
		}
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.position = position + positionOffset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (scrollBar == null || getChildCount() == 0) {
			return;
		}
		int index = Math.min((int) position, getChildCount() - 1);
		View tab = getChildAt(index);
		float left = tab.getLeft() + (position - index) * tab.getWidth();
		paint.setColor(scrollBar.getColor());
		canvas.drawRect(left, getHeight() - scrollBar.getHeight(), left + tab.getWidth(), getHeight(), paint);
	}
}
