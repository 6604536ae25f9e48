/*
 * Supplies a fixed set of fragments to a ViewPager, with each fragment paired by index with a tab
 * title.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garrora.zq.fragment.base.BaseFragment;

import java.util.List;

public class NearViewPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	private List<String> titles;
	private List<BaseFragment> fragments;

	/**
	 * This constructor leaves titles and fragments null, and getCount, getItem and getPageTitle
	 * all dereference them.
	 */
	public NearViewPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.context = context;
	}

	public NearViewPagerAdapter(FragmentManager fm, Context context,List<String> titles, List<BaseFragment> fragments) {
		super(fm);
		this.context = context;
		this.titles = titles;
		this.fragments = fragments;
	}


	@Override
	public int getCount() {
		// The page count comes from titles, so fragments needs at least as many entries, in the
		// same order.
		return titles.size();
	}

	@Override
	public Fragment getItem(int i) {
		return fragments.get(i);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
