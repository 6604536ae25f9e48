/*
 * Shows a pull-to-refresh list of nearby help entries, with a search bar as the list header, a
 * gender filter and a button for posting help. A pull-down or search only asks the application for
 * a location. The list itself is fetched when a BROAD_LBS_UPDATE broadcast reaches
 * LbsUpdateReceiver, which stores the coordinates and calls requestHelpList. SDK results are
 * posted to the handler as MSG_DATA, and processHandlerMessage either replaces helpList or appends
 * to it, depending on the refreshing flag captured when the request was sent. helpList is shared
 * with NearHelpAdapter, so changes to it show after notifyDataSetChanged.
 */
package cn.garrora.zq.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearHelpAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.commom.GuideConfig;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearHelpBean;
import cn.garrora.zq.ui.GuideFunctionActivity;
import cn.garrora.zq.ui.LoginActivity;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.help.ActiveHelpActivity;
import cn.garrora.zq.ui.help.EditHelpActivity;
import cn.garrora.zq.util.ListRefreshHelper;
import cn.garrora.zq.widget.SearchBarView;

import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 附近帮主界面
 */
public class NearHelpFragment extends BaseFragment implements CollectionListener {

	/**
	 * Page size and offset unit: the request offset is pageIndex * PAGE_SIZE, so pageIndex 2 asks
	 * from entry 40.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * MSG_DATA carries a fetched page; MSG_NOTIFY only redraws rows after a collection toggle.
	 */
	private static final int MSG_DATA = 1;
	private static final int MSG_NOTIFY = 2;
	// 附近帮主列表
	private PullToRefreshListView listView;
	// 帮邀请列表
	private List<NearHelpBean> helpList;
	// 适配器
	private NearHelpAdapter adapter;
	private View rootView;
	// 当前页面索引
	private int pageIndex = 0;
	// 是否正在刷新
	private boolean refreshing = false;
	/**
	 * Registered in initView and unregistered in onDestroyView, so the two must stay paired per
	 * view lifetime.
	 */
	private LbsUpdateReceiver lbsReceiver;
	// 更新刷新时间格式
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Both stay 0.0 until the first location broadcast, so the initial request in initView uses
	 * these zero coordinates.
	 */
	private double longitude;
	private double latitude;
	private SearchBarView searchBar;
	// 按性别筛选
	private int gender = 2;
	// 搜索关键字
	private String searchTag = "";
	private ImageView helpIcon;

	public NearHelpFragment() {
	}

	/**
	 * Use this constructor: initView registers the receiver through context, which must not be
	 * null by onCreateView.
	 */
	public NearHelpFragment(Context context, ZQApplication app) {
		super(context, app);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_help, container, false);
		// Inflated without a parent because it is added later as the list's header view.
		searchBar = (SearchBarView) inflater.inflate(R.layout.searbar, null);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.helpLV);
		helpIcon = (ImageView) rootView.findViewById(R.id.helpIconImageView);
		// The same list instance is handed to the adapter, so it must be cleared and refilled, not
		// reassigned.
		helpList = new ArrayList<NearHelpBean>();
		initView();
		return rootView;
	}

	/**
	 * True between onResume and onStop; the location receiver ignores broadcasts while it is
	 * false.
	 */
	private boolean visible = false;

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		visible = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		setupIconClick();
	}

	/**
	 * 设置发帮图标点击事件
	 */
	public void setupIconClick() {
		helpIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Logged-out users are sent to login instead of the posting screen.
				if (UserInfoProvider.getInstance(context).isLoggedOut()) {
					startActivity(new Intent(context, LoginActivity.class));
				} else {
					startActivity(new Intent(context,
							ActiveHelpActivity.class));
				}
			}
		});
	}

	/**
	 * Order matters: the receiver is registered before the first request, and the header is added
	 * before setAdapter. The initial requestHelpList(false) runs with refreshing set, so page 0
	 * replaces the list.
	 */
	private void initView() {
		updateRefreshTime();
		// 注册定位广播
		lbsReceiver = new LbsUpdateReceiver();
		IntentFilter mFilter = new IntentFilter();
		// Must match the action that LbsUpdateReceiver checks.
		mFilter.addAction("BROAD_LBS_UPDATE");
		context.registerReceiver(lbsReceiver, mFilter);
		ListRefreshHelper.initPullToRefresh(context, listView);
		// 设置listview分割线的高度
		listView.getRefreshableView().setDividerHeight(
				YiDeviceUtils.dip2px(context, 8));
		searchBar.setEditHint(getString(R.string.str_hint_search_help));
		// 搜索标签
		searchBar
				.setOnSearchBarStateChnagedListener(new SearchBarView.SearchBarListener() {

					@Override
					public void onEditStart(EditText paramEditText) {
					}

					@Override
					public void onEditEnd(EditText paramEditText) {
					}

					@Override
					public boolean onSearch(EditText paramEditText) {
						if (paramEditText != null) {
							// The trimmed tag is used by the next request; doPullRefreshing
							// triggers onPullDownToRefresh, which goes through the location path.
							searchTag = paramEditText.getText().toString()
									.trim();
							listView.doPullRefreshing(true, 0);
						}
						return false;
					}

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						// Clearing the text resets the tag and reloads, so the unfiltered list
						// returns.
						if (TextUtils.isEmpty(arg0)) {
							searchTag = "";
							listView.doPullRefreshing(true, 0);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {

					}
				});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// refreshHelpList only requests a location; the reload comes from the receiver,
				// which sets refreshing again.
				refreshing = true;
				refreshHelpList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cleared so requestHelpList advances pageIndex and appends the next page.
				refreshing = false;
				if (ZQXmppSDK.getInstance().isAuthed()) {
					requestHelpList(true);
				} else {
					listView.onPullUpRefreshComplete();
				}
			}
		});

		// listview点击事件进入帮主详细资料界面
		listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position 0 is the search bar header, so list position 3 maps to helpList
						// index 2.
						if (helpList.size() != 0 && arg2 > 0) {
							Intent intent = new Intent();
							intent.putExtra("bean",
									(Serializable) helpList.get(arg2 - 1));
							intent.putExtra("NearHelp", true);
							intent.setClass(context, EditHelpActivity.class);
							startActivity(intent);
						}
					}
				});
		adapter = new NearHelpAdapter(context, helpList, this);
		listView.getRefreshableView().addHeaderView(searchBar);
		listView.getRefreshableView().setAdapter(adapter);
		refreshing = true;
		requestHelpList(false);

	}

	/**
	 * 获取最新数据
	 */
	public void refreshHelpList() {
		// When not authenticated, no location is requested; the spinners are stopped and the time
		// label is updated.
		if (ZQXmppSDK.getInstance().isAuthed()) {
			app.requestLocation();
		} else {
			listView.onPullDownRefreshComplete();
			listView.onPullUpRefreshComplete();
			updateRefreshTime();
		}
	}

	/**
	 * 获取帮信息
	 * 
	 * @param isRefresh
	 */

	private void requestHelpList(final boolean isRefresh) {
		// Incremented for load-more and reset to 0 for a refresh: after two load-more calls
		// pageIndex is 2, and a refresh returns it to 0.
		pageIndex++;
		if (refreshing) {
			pageIndex = 0;
		}
		// 刷新和加载更多的请求会同时在途：结果是否替换列表，按发出请求时算
		final boolean replace = refreshing;

		ZQXmppSDK.getInstance().getHelpListByname(isRefresh, true, searchTag,
				gender, longitude, latitude, 0, PAGE_SIZE,
				pageIndex * PAGE_SIZE, new NearHelpBean.ZQNearHelpListener() {

					@Override
					public void onNearHelp(List<NearHelpBean> obj) {
						ZQXmppLog.getInstance().v("DATA");

						Message msg = new Message();
						msg.what = MSG_DATA;
						msg.obj = obj;
						// arg2 tells the handler to replace the list; arg1 = 1 marks the initial
						// non-refresh call, after which the handler starts a location-based
						// refresh.
						msg.arg2 = replace ? 1 : 0;
						if (!isRefresh) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = 0;
						}
						getHandler().sendMessage(msg);

					}

					@Override
					public void onFailed() {

						// A failed refresh just stops the spinners; a failed initial call starts a
						// pull-down refresh instead.
						if (isRefresh) {
							getHandler().post(new Runnable() {

								@Override
								public void run() {
									listView.onPullDownRefreshComplete();
									listView.onPullUpRefreshComplete();
								}
							});
						} else {
							getHandler().post(new Runnable() {

								@Override
								public void run() {
									ZQXmppLog.getInstance().i(
											"getHelpList serviceLocal8");
									listView.doPullRefreshing(true, 0);
								}
							});
						}
					}
				});
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_DATA:
			// An empty page on an appending request means the end of the list; an empty replacing
			// page just leaves the list empty.
			List<NearHelpBean> tempList = (List<NearHelpBean>) msg.obj;
			if (tempList.size() == 0 && msg.arg2 == 0) {
				showToast(R.string.no_more_help);
			}
			if (msg.arg2 == 1) {
				helpList.clear();
			}
			helpList.addAll(tempList);
			adapter.notifyDataSetChanged();
			listView.onPullDownRefreshComplete();
			listView.onPullUpRefreshComplete();
			updateRefreshTime();
			// After the initial page is shown, a location request follows, and its result replaces
			// the list because refreshing is set.
			if (msg.arg1 == 1) {
				refreshing = true;
				refreshHelpList();
			}
			break;
		case MSG_NOTIFY:
			adapter.notifyDataSetChanged();
			break;
		}
		// Added after every message, and removed on the first pre-draw, so the guide check runs
		// once per message and only after layout.
		helpIcon.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						helpIcon.getViewTreeObserver().removeOnPreDrawListener(this);
						GuideConfig config = GuideConfig.getInstance(context);
						// The guide opens once; the shown flag is set and persisted before the
						// activity starts.
						if (!config.isHelpGuideShown()) {
							Intent guide = new Intent(context,
									GuideFunctionActivity.class);
							guide.putExtra("GUIDE", 2);
							// The list offset is passed only when there are entries. The offset is
							// the measured height of the adapter's first view plus the divider,
							// plus a screen-width-dependent dp margin; e.g. a 200 px row and a 24
							// px divider on a 1080 px wide screen give 224 px plus 60 dp in
							// pixels.
							if (helpList.size() > 0) {
								View view = listView.getRefreshableView()
										.getAdapter()
										.getView(0, null, listView);
								view.measure(
										View.MeasureSpec.UNSPECIFIED,
										View.MeasureSpec.UNSPECIFIED);
								int layoutTop = view.getMeasuredHeight()
										+ listView.getRefreshableView()
												.getDividerHeight();
								if (YiDeviceUtils.getWidthPixels(context) >= 1080) {
									layoutTop = layoutTop
											+ YiDeviceUtils.dip2px(context, 60);
								} else if (YiDeviceUtils.getWidthPixels(context) >= 720) {
									layoutTop = layoutTop
											+ YiDeviceUtils.dip2px(context, 58);
								} else if (YiDeviceUtils.getWidthPixels(context) >= 480) {
									layoutTop = layoutTop
											+ YiDeviceUtils.dip2px(context, 56);
								} else {
									layoutTop = layoutTop
											+ YiDeviceUtils.dip2px(context, 54);
								}
								int layoutLeft = YiDeviceUtils.dip2px(context,
										20);
								guide.putExtra("NETWORK_NOTIFI_FLAG",
										MainActivity.networkNotifyFlag);
								guide.putExtra("HELP_AVARAL_LEDT", layoutLeft);
								guide.putExtra("HELP_AVARAL_TOP", layoutTop);
							}
							// Icon coordinates are always sent, even for an empty list.
							guide.putExtra("HELP_ICON_RIGHT",
									helpIcon.getRight());
							guide.putExtra("HELP_ICON_BOTTOM",
									helpIcon.getBottom());
							config.setHelpGuideShown(true);
							YiPrefsKeeper.write(context, config);
							startActivity(guide);
						}
						return true;
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored. A missing gender defaults to 2, and a missing tag
		// clears the search. A given tag fills the bar with the cursor at its end.
		if (data != null) {
			gender = data.getIntExtra("gender", 2);
			if (data.getStringExtra("tag") == null) {
				searchTag = "";
				searchBar.setEditText(searchTag);
			} else {
				searchTag = data.getStringExtra("tag");
				searchBar.setEditText(searchTag);
				searchBar.setEditSelection(searchTag.length());
				searchBar.enterEditMode();
			}
			refreshing = true;
			listView.doPullRefreshing(true, 0);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理收藏帮主事件
	 */
	@Override
	public void onCollectionChanged(int position) {
		// Toggles between "1" and "0" on the tapped entry and on every entry with the same uid, so
		// duplicate rows for one user stay consistent.
		if (helpList.get(position).getIsColection().equals("1")) {
			helpList.get(position).setIsColection("0");
			for (int i = 0; i < helpList.size(); i++) {
				if (helpList.get(i).getUid()
						.equals(helpList.get(position).getUid())) {
					helpList.get(i).setIsColection("0");
				}
			}
		} else {
			helpList.get(position).setIsColection("1");
			for (int i = 0; i < helpList.size(); i++) {
				if (helpList.get(i).getUid()
						.equals(helpList.get(position).getUid())) {
					helpList.get(i).setIsColection("1");
				}
			}
		}
		// The redraw goes through the handler, like data updates.
		getHandler().sendEmptyMessage(MSG_NOTIFY);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(lbsReceiver);
	}

	private class LbsUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while resumed, visible and with a LOCATION extra; other broadcasts are
			// ignored.
			if (visible && isVisible()
					&& intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				ZQXmppLog.getInstance().i("LBSReceiver NearHelpFragment ");
				LocationBean location = (LocationBean) intent
						.getSerializableExtra("LOCATION");
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// 新位置从第一页取（其间滚到底的加载更多会把 refreshing 清掉）
				refreshing = true;
				requestHelpList(true);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding stops any running spinner, so it does not keep spinning while hidden.
		if (hidden) {
			listView.onPullDownRefreshComplete();
			listView.onPullUpRefreshComplete();
		}
		// An empty search bar leaves edit mode whenever visibility changes.
		if (TextUtils.isEmpty(searchBar.getEditText())) {
			searchBar.exitEditMode();
		}
	}

	// 更新刷新时间
	private void updateRefreshTime() {
		String lastLabel = formatTime(System.currentTimeMillis());
		listView.setLastUpdatedLabel(lastLabel);
	}

	// 格式化时间
	private String formatTime(long lastRefreshTime) {
		// Zero yields an empty label; other times give month-day hour:minute.
		return 0L == lastRefreshTime ? "" : dateFormat.format(new Date(
				lastRefreshTime));
	}
}
