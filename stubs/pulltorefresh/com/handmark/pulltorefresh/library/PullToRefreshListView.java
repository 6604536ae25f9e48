package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 代替 Android-PullToRefresh 的 PullToRefreshListView：头部、尾部提示作为列表的第一个
 * header 和 footer 放进 ListView，所以列表项的 position 从 1 起。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addLoadingLayouts() {
		getRefreshableView().addHeaderView(wrap(header.label), null, false);
		getRefreshableView().addFooterView(wrap(footer.label), null, false);
	}

	/** 隐藏的 header 在列表里仍占高度，所以包一层，只隐藏里面的文字 */
	private View wrap(View label) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(label);
		return frame;
	}
}
