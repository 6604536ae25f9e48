package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 代替 Android-PullToRefresh 的 PullToRefreshBase：纵向的 LinearLayout，中间是可刷新的视图，
 * 头部和尾部各有一行提示文字。可刷新视图已到顶（或到底）时，按当前 Mode 下拉（或上拉）
 * 超过一段距离再松手即开始刷新并回调监听器；setRefreshing() 从头部开始刷新，稍后回调。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可以从哪一端拉动刷新 */
	public enum Mode {
		/**
		 * There is no MANUAL_REFRESH_ONLY value here, unlike the library's Mode.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** 头部或尾部的提示 */
	class LoadingLayout implements ILoadingLayout {
		final TextView label;
		CharSequence pull = "下拉刷新";
		CharSequence release = "松开刷新";
		CharSequence refreshing = "正在加载...";

		/**
		 * Text only, with fixed Chinese labels; the library's loading layout also shows an arrow
		 * or spinner and takes its labels from string resources.
		 */
		LoadingLayout(Context context, boolean end) {
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			label.setPadding(0, pad, 0, pad);
			label.setVisibility(View.GONE);
			if (end) {
				pull = "上拉加载更多";
				release = "松开加载更多";
			}
		}

		void show(CharSequence text) {
			label.setText(text);
			label.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			pull = pullLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			release = releaseLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			refreshing = refreshingLabel;
		}
	}

	private final T refreshableView;
	final LoadingLayout header;
	final LoadingLayout footer;
	private final float pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing;
	/**
	 * Starts true here; the library leaves scrolling while refreshing off by default.
	 */
	private boolean scrollingWhileRefreshing = true;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	/** 正在拉动的一端，null 表示没有拉动 */
	private Mode pulling;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = 64 * context.getResources().getDisplayMetrics().density;
		header = new LoadingLayout(context, false);
		footer = new LoadingLayout(context, true);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setVisibility(View.VISIBLE);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addLoadingLayouts();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 把头部、尾部放在可刷新视图的上下；列表把它们放进列表里 */
	protected void addLoadingLayouts() {
		super.addView(header.label, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(footer.label, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 布局里写在本视图内的子视图交给可刷新视图 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			// Falls back to adding the child to this layout; the library throws
			// UnsupportedOperationException when the refreshable view is not a ViewGroup.
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
		if (!refreshing) {
			currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
	}

	/** 本次（或最近一次）刷新来自哪一端 */
	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.setPullLabel(label);
				if (includeEnd) footer.setPullLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.setReleaseLabel(label);
				if (includeEnd) footer.setReleaseLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.setRefreshingLabel(label);
				if (includeEnd) footer.setRefreshingLabel(label);
			}
		};
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allow) {
		scrollingWhileRefreshing = allow;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * 从头部开始刷新（Mode 只许从尾部拉时从尾部），并回调监听器；doScroll 时和滚到头部之后一样，
	 * 稍后在主线程回调，所以之后才设的监听器也收得到
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!refreshing) {
			startRefresh(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START, doScroll);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.show(null);
		footer.show(null);
	}

	private void startRefresh(final Mode from, boolean later) {
		refreshing = true;
		currentMode = from;
		LoadingLayout layout = from == Mode.PULL_FROM_END ? footer : header;
		layout.show(layout.refreshing);
		if (later) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callRefreshListener(from);
				}
			});
		} else {
			callRefreshListener(from);
		}
	}

	private void callRefreshListener(Mode from) {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (from == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return !scrollingWhileRefreshing;
		}
		return startPull(ev);
	}

	/** 按下时记下位置；移动时若可刷新视图已到顶（到底）且 Mode 允许，开始从这一端拉动 */
	private boolean startPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > 0 && mode.permitsStart() && !refreshableView.canScrollVertically(-1)) {
				pulling = Mode.PULL_FROM_START;
			} else if (dy < 0 && mode.permitsEnd() && !refreshableView.canScrollVertically(1)) {
				pulling = Mode.PULL_FROM_END;
			}
			break;
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return !scrollingWhileRefreshing;
		}
		if (pulling == null && !startPull(ev)) {
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED;
		}
		LoadingLayout layout = pulling == Mode.PULL_FROM_END ? footer : header;
		// Compares raw finger travel with a fixed 64dp; the library divides the pull by a friction
		// factor, measures it against the header's size, and first waits for the touch slop.
		boolean far = Math.abs(ev.getY() - downY) >= pullDistance;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			layout.show(far ? layout.release : layout.pull);
			break;
		case MotionEvent.ACTION_UP:
			Mode from = pulling;
			pulling = null;
			layout.show(null);
			if (far) {
				startRefresh(from, false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = null;
			layout.show(null);
			break;
		}
		return true;
	}
}
