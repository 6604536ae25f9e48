package com.lee.pullrefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 代替 com.lee.pullrefresh.lib 的 PullToRefreshListView：里面是一个 ListView，列表项的 position 从 0 起。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}
