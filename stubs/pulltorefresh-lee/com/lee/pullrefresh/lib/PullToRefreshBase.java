package com.lee.pullrefresh.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 代替 com.lee.pullrefresh.lib 的 PullToRefreshBase：建在 stubs/pulltorefresh 的列表基类上，提示行在列表外，
 * 列表项的 position 从 0 起。到顶下拉刷新回调 onPullDownToRefresh；允许上拉加载时到底上拉、允许滚动加载时
 * 滚到最后一项回调 onPullUpToRefresh；doPullRefreshing 过了给定的延时再从头部刷新并回调。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends PullToRefreshAdapterViewBase<T> {

	public interface OnRefreshListener<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private OnRefreshListener<T> onRefreshListener;
	private boolean pullLoadEnabled;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;
	/** 滚动加载已回调、还没 onPullUpRefreshComplete */
	private boolean scrollLoading;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局里的 id 留给本视图
		getRefreshableView().setId(NO_ID);
		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (scrollLoadEnabled && hasMoreData && !scrollLoading && !isRefreshing()
						&& onRefreshListener != null) {
					scrollLoading = true;
					onRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	public final void setOnRefreshListener(final OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		setOnRefreshListener(new OnRefreshListener2<T>() {
			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
				listener.onPullDownToRefresh(PullToRefreshBase.this);
			}

			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
				listener.onPullUpToRefresh(PullToRefreshBase.this);
			}
		});
	}

	public final void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
		updateMode();
	}

	/** 列表滚到最后一项时自动加载更多 */
	public final void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	/** 没有更多数据时不再上拉或滚动加载 */
	public final void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		updateMode();
	}

	private void updateMode() {
		setMode(pullLoadEnabled && hasMoreData ? Mode.BOTH : Mode.PULL_FROM_START);
	}

	public final void setLastUpdatedLabel(CharSequence label) {
		String updated = label == null || label.length() == 0 ? "" : "\n最后更新：" + label;
		getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新" + updated);
		getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新" + updated);
	}

	/** 过 delayMillis 毫秒后在主线程从头部开始刷新，所以之后才设的监听器也收得到回调 */
	public final void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// smoothScroll is ignored; the library uses it to choose whether the header slides in with
		// animation.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				setRefreshing(false);
			}
		}, delayMillis);
	}

	public final void onPullDownRefreshComplete() {
		onRefreshComplete();
	}

	public final void onPullUpRefreshComplete() {
		scrollLoading = false;
		onRefreshComplete();
	}
}
