package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 代替 ViewPagerIndicator 的 IndicatorViewPager：把 Indicator 和 ViewPager 连起来。
 * 翻页时选中对应标签，再转给给定的页面监听；点击标签回调给定的 OnItemSelectedListener。
 */
public class IndicatorViewPager {

	private final Indicator indicator;
	private final ViewPager viewPager;

	public IndicatorViewPager(final Indicator indicator, ViewPager viewPager,
			final ViewPager.OnPageChangeListener onPageChangeListener,
			Indicator.OnItemSelectedListener onItemSelectedListener) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Scrolling reaches only the given listener; the library also passes it to the
				// indicator, so here the bar moves only if that listener calls onPageScrolled.
				onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				indicator.setCurrentItem(position);
				onPageChangeListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				onPageChangeListener.onPageScrollStateChanged(state);
			}
		});
		// Tab clicks only call this listener; the library also pages the ViewPager.
		indicator.setOnItemSelectListener(onItemSelectedListener);
	}

	public void setPageOffscreenLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
	}

	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		viewPager.setAdapter(adapter.pagerAdapter);
		indicator.setAdapter(adapter);
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	/** 每页一个 Fragment，每页一个标签视图 */
	public static abstract class IndicatorFragmentPagerAdapter {

		final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);
	}
}
