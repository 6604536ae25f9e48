/*
 * A list view that asks for the height of all its rows instead of the height it is offered.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随行数伸缩的列表：按全部行的高度测量，不自己滚动
 */
public class ResizeListView extends ListView {

	public ResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the bits a measure spec can hold, and AT_MOST with that
		// size lets the list measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
