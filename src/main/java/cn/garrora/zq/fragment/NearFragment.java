/*
 * Shows three nearby tabs (dynamic, people, group) in a swipeable pager with a tab indicator, and
 * builds the whole screen only on the first lazy load. Setup runs in a fixed order: the layout is
 * set, views are looked up, the three child fragments are created, and then the tabs and adapter
 * are built from them. The title button reads "filter" or "create" depending on the tab, and
 * tapping it goes through the fragment handler. A roam bar shows the roaming city and is refreshed
 * when a START_ROAM broadcast arrives; the three static load flags are shared with any code that
 * reads them.
 */
package cn.garrora.zq.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.fragment.base.BaseFragment;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.zq.fragment.near.NearDynamicFragment;
import cn.garrora.zq.fragment.near.NearGroupFragment;
import cn.garrora.zq.fragment.near.NearPeopleFragment;
import cn.garrora.zq.ui.mail.GroupDetailActivity;
import cn.garrora.zq.ui.mail.GroupTypeActivity;
import cn.garrora.zq.ui.near.DynamicFilterActivity;
import cn.garrora.zq.ui.near.PeopleFilterActivity;
import cn.garrora.zq.widget.CustomViewPager;

import com.dalvitec.support.util.YiPrefsKeeper;

import java.util.ArrayList;
import java.util.List;

public class NearFragment extends LazyFragment{
	/**
	 * Sent as the requestCode when a roam change forces the selected child to reload; the child's
	 * own request constant goes in the resultCode slot.
	 */
	public static final int REQUEST_CODE_BASE = 0x1000;

	/**
	 * Start at -1; refreshSelectedFragment sets all three to 0 and then sets the selected tab's
	 * flag to 1. Being static, the values are shared by every instance of this class.
	 */
	public static int dynamicLoaded = -1;
	public static int peopleLoaded = -1;
	public static int groupLoaded = -1;

	private Context context;
	private com.shizhefei.view.indicator.Indicator indicator;
	private com.shizhefei.view.indicator.IndicatorViewPager tabHelper;
	private CustomViewPager viewPager;
	private TextView titleRightView;
	private TabPagerAdapter pagerAdapter;

	private NearDynamicFragment dynamicFragment;
	private NearPeopleFragment peopleFragment;
	private NearGroupFragment groupFragment;
	private LinearLayout roamLayout;
	private ImageView roamImage;
	private TextView roamText;
	private RoamReceiver roamReceiver;

	/**
	 * The three tab indexes must match the order the fragments are added in setupTabs. They also
	 * serve as handler message codes, which is why filterMessage uses 4, a value outside 0 to 2.
	 * Because they are constant-initialized finals, they can be used as switch case labels.
	 */
	private final int dynamicTab = 0;
	private final int peopleTab = 1;
	private final int groupTab = 2;
	private final int filterMessage = 4;

	@Override
	protected void onLazyLoad(Bundle savedInstanceState) {
		super.onLazyLoad(savedInstanceState);
		setContentView(R.layout.fragment_near);

		// Cached so that the same context registers the receiver here and unregisters it in
		// onLazyDestroy.
		context = getContext();

		// Must run before initContent, which uses titleRightView and the roam views right away.
		findViews();
		initContent();
	}

	private void findViews() {
		indicator = (com.shizhefei.view.indicator.Indicator) findView(R.id.nearIndicator);
		viewPager = (CustomViewPager) findView(R.id.nearViewPager);
		titleRightView = (TextView) findView(R.id.titleRightBtn);
		roamLayout = (LinearLayout) findView(R.id.roamLayout);
		roamImage = (ImageView) findView(R.id.roamImageView);
		roamText = (TextView) findView(R.id.roamTextView);
	}

	private void initContent() {

		// The children are created before setupTabs because the adapter's fragment list is built
		// from these fields.
		dynamicFragment = new NearDynamicFragment();

		peopleFragment = new NearPeopleFragment();

		groupFragment = new NearGroupFragment();

		setupTabs();

		titleRightView.setText(getResources().getString(R.string.filter));

		titleRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only posts a message; the actual filter or create action runs in
				// processHandlerMessage under filterMessage.
				getHandler().sendEmptyMessage(filterMessage);
			}
		});

		roamReceiver = new RoamReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("START_ROAM");
		context.registerReceiver(roamReceiver, filter);
		// Sets the roam bar once at startup; after that, only the receiver or a tap on the roam
		// image changes it.
		refreshRoamState();
	}

	/**
	 * Picks one of three cases. If the user is logged in and the account is roaming, the account
	 * city is shown. If the user is logged out and the app config is roaming, the config city is
	 * shown. Otherwise the bar is hidden, including when a logged-in account is not roaming, even
	 * if the config is.
	 */
	private void refreshRoamState(){
		final UserAccount account = UserAccount.getCurrent(context);
		if (UserAccount.isLoggedIn(context) && account.isRoam()){
			roamText.setText(account.getCity());
			roamImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Turns roaming off and saves it, then hides the bar and reloads only the tab
					// that is on screen.
					account.setRoam(false);
					account.persist(context);
					roamLayout.setVisibility(View.GONE);
					refreshSelectedFragment();
				}
			});
			roamLayout.setVisibility(View.VISIBLE);
		}else if (!UserAccount.isLoggedIn(getContext())){
			if (AppConfig.getInstance(context).isRoam()){
				final AppConfig config = AppConfig.getInstance(context);
				roamText.setText(config.getCity());
				roamImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The config instance is fetched again when tapped rather than reusing the
						// one captured when the listener was set.
						AppConfig config = AppConfig.getInstance(context);
						config.setRoam(false);
						YiPrefsKeeper.write(context, config);
						roamLayout.setVisibility(View.GONE);
						refreshSelectedFragment();
					}
				});
				roamLayout.setVisibility(View.VISIBLE);
			}else{
				roamLayout.setVisibility(View.GONE);
			}
		}else{
			roamLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 漫游状态改变后刷新当前选中的Fragment
	 */
	private void refreshSelectedFragment(){
		// Every tab's flag is reset first. Only the tab matching tabHelper.getCurrentItem() is set to 1 and
		// notified, and if nothing matches, all three stay 0.
		dynamicLoaded = 0;
		peopleLoaded = 0;
		groupLoaded = 0;
		switch (tabHelper.getCurrentItem()){
			case dynamicTab:
				dynamicLoaded = 1;
				dynamicFragment.onActivityResult(REQUEST_CODE_BASE,
						NearDynamicFragment.REQUEST_DYNAMIC, null);
				break;
			case peopleTab:
				peopleLoaded = 1;
				peopleFragment.onActivityResult(REQUEST_CODE_BASE,
						NearPeopleFragment.REQUEST_CODE, null);
				break;
			case groupTab:
				groupLoaded = 1;
				groupFragment.onActivityResult(REQUEST_CODE_BASE,
						NearGroupFragment.GROUP_DETAIL_REQUEST, null);
				break;
		}
	}

	private void setupTabs() {
		indicator.setScrollBar(new com.shizhefei.view.indicator.slidebar.ColorBar(getContext().getApplicationContext(),
				getResources().getColor(R.color.mail_tab_blue),
				(int) getResources().getDimension(R.dimen.space2)));
		int selectedTextSize = 18;
		int normalTextSize = 18;
		final int selectColor = getResources().getColor(R.color.text_black);
		final int normalColor = getResources().getColor(R.color.text_black3);
		indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener(selectedTextSize, normalTextSize,
				selectColor, normalColor));
		if (Build.VERSION.SDK_INT <= 14) {
			viewPager.setScanScroll(false);
		}

		// The first listener forwards pager scroll offsets to the indicator and page changes to
		// onTabPageSelected. The second listener moves the pager when a tab is tapped, without
		// smooth scrolling.
		tabHelper = new com.shizhefei.view.indicator.IndicatorViewPager(indicator, viewPager, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int page) {
				onTabPageSelected(page);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		}, new com.shizhefei.view.indicator.Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View tabView, int index, int itemIndex) {
				viewPager.setCurrentItem(index, false);
			}
		});
		// With three pages and a limit of 2, every page stays within the limit of whichever page
		// is selected.
		tabHelper.setPageOffscreenLimit(2);

		// Titles and fragments are matched by index, and getCount uses the title count, so both
		// lists must keep the same length and order.
		List<String> titles = new ArrayList<String>();
		titles.add(context.getResources().getString(R.string.near_dynamic));
		titles.add(context.getResources().getString(R.string.near_people));
		titles.add(context.getResources().getString(R.string.near_group));
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(dynamicFragment);
		fragments.add(peopleFragment);
		fragments.add(groupFragment);

		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragments);
		tabHelper.setAdapter(pagerAdapter);
	}

	/**
	 * Posts the page index as a message so the title button label is updated on the handler. Any
	 * index outside 0 to 2 is ignored.
	 */
	private void onTabPageSelected(int position) {
		switch (position) {
			case dynamicTab:
				getHandler().sendEmptyMessage(dynamicTab);
				break;
			case peopleTab:
				getHandler().sendEmptyMessage(peopleTab);
				break;
			case groupTab:
				getHandler().sendEmptyMessage(groupTab);
				break;
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {
		// Tab messages only relabel the title button: "filter" for the dynamic and people tabs,
		// "create" for the group tab.
		switch (msg.what) {
			case dynamicTab:
				titleRightView.setText(getResources().getString(R.string.filter));
				break;
			case peopleTab:
				titleRightView.setText(getResources().getString(R.string.filter));
				break;
			case groupTab:
				titleRightView.setText(getResources().getString(R.string.create));
				break;
			case filterMessage:
				// Logged-out users only get a toast; no screen is opened.
				if (UserAccount.isLoggedIn(getContext())) {
					switch (tabHelper.getCurrentItem()) {
						case dynamicTab:
							Intent dintent = new Intent(context, DynamicFilterActivity.class);
							// The filter screen opens with the dynamic tab's current request
							// parameters. A missing key is passed as a null extra.
							dintent.putExtra("dtype", (String) dynamicFragment.getRequestParams().getUrlParams().get("dtype"));
							dintent.putExtra("isfriends", (String) dynamicFragment.getRequestParams().getUrlParams().get("isfriends"));
							dintent.putExtra("likestr", (String) dynamicFragment.getRequestParams().getUrlParams().get("likestr"));
							// The result comes back to onActivityResult below, which passes it to
							// a child only when the code equals that child's request constant.
							startActivityForResult(dintent, 5128);
							break;
						case peopleTab:
							Intent pintent = new Intent(context, PeopleFilterActivity.class);
							pintent.putExtra("gender", (String) peopleFragment.getParams().getUrlParams().get("gender"));
							pintent.putExtra("usertag", (String) peopleFragment.getParams().getUrlParams().get("usertag"));
							pintent.putExtra("checkcenter", (String) peopleFragment.getParams().getUrlParams().get("checkcenter"));
							startActivityForResult(pintent, 5137);
							break;
						case groupTab:
							Intent gintent = new Intent(getActivity(), GroupTypeActivity.class);
							// The group tab opens the group type screen without asking for a
							// result.
							startActivity(gintent);
							break;
					}
				} else {
					showToast(getString(R.string.mail_more_logout));
				}
				break;
		}
	}

	@Override
	protected void onLazyDestroy(){
		// Pairs with the registerReceiver call in initContent and uses the same cached context.
		context.unregisterReceiver(roamReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dynamic tab gets every result for its request. The people tab gets only results for
		// its request that return the tag filter. The group tab gets any group update, whatever
		// the request code.
		if (requestCode == NearDynamicFragment.REQUEST_DYNAMIC){
			dynamicFragment.onActivityResult(requestCode, resultCode, data);
		}
		// The people tab's check needs both the request code and the tag-filter result code to
		// match.
		if (requestCode == NearPeopleFragment.REQUEST_CODE && resultCode == PeopleFilterActivity.RESULT_TAG_FILTER){
			peopleFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == GroupDetailActivity.RESULT_GROUP_UPDATED){
			groupFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Serves tab views and pages from the two lists passed in; fragments are returned as stored,
	 * not created per page.
	 */
	private class TabPagerAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {

		private List<String> titles;
		private List<BaseFragment> fragments;

		public TabPagerAdapter(FragmentManager fm, List<String> titles, List<BaseFragment> fragments) {
			super(fm);
			this.titles = titles;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Reuses convertView when given one; otherwise the tab_top layout is inflated. Its
			// root view is cast to TextView, so that layout's root must be a TextView.
			if (convertView == null) {
				convertView = LayoutInflater.from(NearFragment.this.getContext().getApplicationContext()).inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(titles.get(position));
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * Registered for START_ROAM in initContent; it re-reads the roam state and then reloads the
	 * tab that is on screen.
	 */
	class RoamReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bar is refreshed before the reload, so the bar and the reloaded tab use the same
			// updated roam state.
			refreshRoamState();
			refreshSelectedFragment();
		}
	}
}
