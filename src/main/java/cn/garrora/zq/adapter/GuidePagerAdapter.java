/*
 * Pages a fixed list of views in a ViewPager: each page is added to the pager when created,
 * removed when destroyed, and serves as its own page key.
 */
package cn.garrora.zq.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<View> pages;
	
	public GuidePagerAdapter(List<View> pages){
		this.pages = pages;
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity test, which works because instantiateItem returns the view itself.
		return view == ( object);
	}

}
