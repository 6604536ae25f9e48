package com.lee.pullrefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 代替 com.lee.pullrefresh.lib 的 PullToRefreshGridView：里面是一个 GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
