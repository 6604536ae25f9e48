/*
 * Sets up a pull-to-refresh view so that pulling up does not load more, but scrolling to the end
 * does.
 */
package cn.garrora.zq.util;

import android.content.Context;

import com.lee.pullrefresh.lib.PullToRefreshBase;

/**
 * 列表的下拉刷新：关掉上拉加载，滚到底部时加载更多
 */
public class ListRefreshHelper {

	public static void initPullToRefresh(Context context, PullToRefreshBase<?> refreshView) {
		refreshView.setPullLoadEnabled(false);
		refreshView.setScrollLoadEnabled(true);
	}
}
