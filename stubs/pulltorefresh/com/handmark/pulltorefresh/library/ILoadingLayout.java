package com.handmark.pulltorefresh.library;

/**
 * 代替 Android-PullToRefresh 的 ILoadingLayout：设置头部/尾部提示文字。
 */
public interface ILoadingLayout {

	/**
	 * The library's interface also has setLastUpdatedLabel, setLoadingDrawable and
	 * setTextTypeface.
	 */
	void setPullLabel(CharSequence pullLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);
}
