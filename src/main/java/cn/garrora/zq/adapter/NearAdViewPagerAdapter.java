/*
 * Pages a ViewPager over a fixed list of prebuilt views. Each page object is the view itself,
 * added to the pager's container when the page is created and removed when the pager destroys it.
 */
package cn.garrora.zq.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播图、图片的ViewPager适配器：每页一个现成的View
 */
public class NearAdViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public NearAdViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// addView throws if the view already has a parent, so any current parent gives it up
		// first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
