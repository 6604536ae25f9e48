/*
 * Shows a paged, pull-to-refresh list of nearby people fetched from a nearby-person service, using
 * the LazyFragment hooks. onLazyLoad builds the views, creates the shared AjaxParams query,
 * registers a broadcast receiver, shows cached JSON or starts a refresh, and asks the application
 * for a location. A pull-down resets paging and requests a location; the location broadcast fills
 * lat/lng and calls loadData. A pull-up advances the offset and calls loadData directly. loadData
 * runs the request in the YiTaskPool, parses into a new list and swaps it into the adapter in
 * update, rolling the offset back on failure or an empty page; params, friends and noMoreData are
 * shared by all these paths.
 */
package cn.garrora.zq.fragment.near;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PeopleListAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.fragment.NearFragment;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearPeopleFragment extends LazyFragment {
	/**
	 * Checked as the request code of the filter result in onActivityResult, and also as the
	 * expected result code when the request code is 4096.
	 */
	public static final int REQUEST_CODE = 0x1411;

	/**
	 * Placeholder held inside a list header; shown when a successful load returns nobody or
	 * location fails.
	 */
	private View emptyView;

	private PullToRefreshListView refreshView;
	private ListView listView;
	private PeopleListAdapter adapter;
	/**
	 * Backing list of the adapter; a refresh assigns a new list, so the adapter is rebuilt
	 * whenever the reference changes.
	 */
	private List<FriendsBean> friends;
	private LocationBean location;
	/**
	 * Query sent with every request; its "offset" string is the paging cursor, read back and
	 * rewritten on load-more and on rollback.
	 */
	private AjaxParams params;
	private TextView emptyTipView;
	private NearBroadcastReceiver receiver;

	/**
	 * Used both as the request limit and as the offset step, so pages start at 0, 50, 100 and so
	 * on.
	 */
	private final int PAGE_SIZE = 50;
	private final int MSG_REFRESH = 0;
	private final int MSG_LOAD_MORE = 1;
	private final int MSG_TIMEOUT = 2;
	/**
	 * Cleared at the end of initData, so setUserVisibleHint cannot touch views or params before
	 * onLazyLoad has built them.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by parseFriends when a load-more page is empty; update reads it, rolls the offset back
	 * and clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Read by the receiver so the back-to-top broadcast only scrolls the page the user is looking
	 * at.
	 */
	private boolean userVisible = false;

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH:
			// A refresh resets paging and filters but does not load here; the load starts when the
			// location broadcast for NEAR_MAIL arrives.
			params.put("offset", "0");
			params.put("gender", "-1");
			params.put("usertag", "");
			params.put("checkcenter", "");
			if (NetworkUtils.isConnected(getContext())) {
				((ZQApplication) getAppContext())
						.requestLocation(ZqFeature.NEAR_MAIL);
				// If no broadcast arrives, the timeout ends the spinner after 5 seconds.
				getHandler().sendEmptyMessageDelayed(MSG_TIMEOUT, 1000 * 5);
			} else {
				refreshView.onRefreshComplete();
				showToast(R.string.no_network);
			}
			break;
		case MSG_LOAD_MORE:
			// The offset is advanced before the request, e.g. 50 becomes 100; update undoes this
			// if the request fails or the page is empty.
			int offset = Integer.valueOf((String) params.getUrlParams().get(
					"offset"));
			if (NetworkUtils.isConnected(getContext())) {
				params.put("offset", String.valueOf(offset + PAGE_SIZE));
				loadData(true);
			} else {
				refreshView.onRefreshComplete();
				showToast(R.string.no_network);
			}
			break;
		case MSG_TIMEOUT:
			// Drops any other queued timeout, such as the one loadData posts, so the spinner
			// completes once.
			getHandler().removeMessages(MSG_TIMEOUT);
			refreshView.onRefreshComplete();
			break;
		}
	}

	/**
	 * 懒加载调用入口
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		// Only acts after initData has run. The static NearFragment.peopleLoaded flag makes this
		// reload happen once; setting it to 1 makes later visibility changes skip it.
		if (!firstLoad) {
			if (NearFragment.peopleLoaded == 0) {
				initParams();
				loadData(false);
				NearFragment.peopleLoaded = 1;
			}
		}
	}

	/**
	 * 本方法会由父类LazyFragment自动调用，本Fragment中可无需调用此方法
	 */
	@Override
	protected void onLazyLoad(Bundle savedInstanceState) {
		super.onLazyLoad(savedInstanceState);
		// The layout must be set before initViews looks up views, and initData needs the listView
		// that initViews assigns.
		setContentView(R.layout.fragment_near_people);

		initViews();
		initData();
	}

	private void initViews() {
		refreshView = (PullToRefreshListView) findView(R.id.refreshView);
		initRefresh();
		listView = refreshView.getRefreshableView();

		// 禁止滚动列表时加载显示大图
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With an empty list the only row is the header, so clicks are ignored.
				if (friends.size() == 0) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						PersonalDetailsActivity.class);
				// 列表带有headview，位置需减去headview的数量
				intent.putExtra("subuid", friends
						.get(position - listView.getHeaderViewsCount()).getId());
				startActivity(intent);
			}
		});

		// Inflated without a parent and wrapped in a LinearLayout added as a non-selectable
		// header, so it sits inside the pull-to-refresh list.
		emptyView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_near_empty, null);
		emptyTipView = (TextView) emptyView.findViewById(R.id.emptyTipTextView);
		emptyView.setVisibility(View.GONE);
		// On every layout pass the empty view is sized to match refreshView, so when shown it
		// fills the visible list area; the sameSize check skips the reset when sizes already
		// match.
		refreshView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!NearDynamicFragment.sameSize(emptyView, refreshView))
						emptyView
								.setLayoutParams(new LinearLayout.LayoutParams(
										refreshView.getWidth(), refreshView
												.getHeight()));
					}
				});

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.addView(emptyView);
		listView.addHeaderView(linearLayout, 0, false);
	}

	private void initData() {
		// The empty list and its adapter are installed first, so clicks and notifications have a
		// target before cached or network data arrives.
		friends = new ArrayList<FriendsBean>();
		adapter = new PeopleListAdapter(getContext(), friends);
		listView.setAdapter(adapter);
		initParams();

		// Registered on the context here and unregistered in onLazyDestroy.
		receiver = new NearBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROAD_LBS_UPDATE");
		filter.addAction("BROAD_NEAR_BACK_FIRSR");
		getContext().registerReceiver(receiver, filter);

		// The cache is shown first; the location request below later triggers loadData(false)
		// through the receiver.
		loadCache();

		// 后台定位
		((ZQApplication) getAppContext()).requestLocation(ZqFeature.NEAR_MAIL);
		firstLoad = false;
	}

	private void loadCache() {
		final AppConfig config = AppConfig.getInstance(getContext());
		// JSON cached from the last successful first-page load is parsed in the task pool; on a
		// parse error friends stays as it was, but the adapter is still rebuilt.
		if (!TextUtils.isEmpty(config.getNearPeopleJson())) {
			YiTaskPool.getInstance().execute(
					new YiTaskItem(new YiTaskListener() {
						private List<FriendsBean> parsed;

						@Override
						public void get() {
							try {
								JSONObject obj = new JSONObject(config
										.getNearPeopleJson());
								parsed = parseFriends(obj, false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void update() {
							if (parsed != null) {
								friends = parsed;
							}
							adapter = new PeopleListAdapter(getContext(),
									friends);
							listView.setAdapter(adapter);
						}
					}));
		} else {
			// No cache and no network: the list is hidden and the stub's retry screen is inflated
			// instead.
			if (!NetworkUtils.isConnected(getContext())) {
				refreshView.setVisibility(View.GONE);
				final ViewStub viewStub = (ViewStub) findView(R.id.viewStub);
				final View view = viewStub.inflate();
				view.setVisibility(View.VISIBLE);
				Button button = (Button) view
						.findViewById(R.id.refreshButton);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While still offline the button only shows a toast; once connected it
						// restores the list and calls setRefreshing, which shows the spinner and
						// starts a refresh through the listener set in initRefresh.
						if (!NetworkUtils.isConnected(getContext())) {
							showToast(getResources().getString(
									R.string.have_connected));
						} else {
							view.setVisibility(View.GONE);
							refreshView.setVisibility(View.VISIBLE);
							refreshView.setRefreshing();
						}
					}
				});
			} else {
				refreshView.setRefreshing();
			}
		}
	}

	private void initParams() {
		// 设置ajax参数：
		params = new AjaxParams();
		// Default filters; update treats "-1" and two empty strings as an unfiltered search when
		// picking the empty tip.
		params.put("gender", "-1");
		params.put("usertag", "");
		params.put("checkcenter", "");

		UserAccount local = UserAccount.getCurrent(getActivity());
		// Coordinates are chosen in order: a logged-in roaming account's own values, then a
		// tourist's roaming values from AppConfig, then the last broadcast location, else empty
		// strings.
		if (local != null && local.isLogin() && local.isRoam()) {
			params.put("lat", local.getLatitude());
			params.put("lng", local.getLongitude());
		} else if (!UserAccount.isLoggedIn(getContext())
				&& AppConfig.getInstance(getContext()).isRoam()) {
			params.put("lat", AppConfig.getInstance(getContext())
					.getLatitude());
			params.put("lng", AppConfig.getInstance(getContext())
					.getLongitude());
		} else if (location != null) {
			params.put("lat", String.valueOf(location.getLatitude()));
			params.put("lng", String.valueOf(location.getLongitude()));
		} else {
			params.put("lat", "");
			params.put("lng", "");
		}

		// Always restarts paging at the first page.
		params.put("offset", "0");
		params.put("limit", String.valueOf(PAGE_SIZE));
		params.put("pversion", DeviceInfo.loginType);
	}

	private void loadData(final boolean loadMore) {
		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskObjectListener() {
					private List<FriendsBean> parsed;
					@Override
					public Object getObject() {
						// 刷新和定位广播会让两次请求同时在任务池里跑：共用的参数和列表一次只给一个请求用
						synchronized (NearPeopleFragment.this) {
							return request();
						}
					}

					public Integer request() {
						// The timeout only stops the spinner after 5 seconds; it does not cancel a
						// request still running.
						getHandler().sendEmptyMessageDelayed(MSG_TIMEOUT,
								1000 * 5);
						FinalHttp fh = new FinalHttp();
						UserAccount account = UserAccount
								.getCurrent(getActivity());
						// A logged-in user sends the account uid if it is non-empty; otherwise the
						// tourist uid from AppConfig is sent.
						if (UserAccount.isLoggedIn(getContext())) {
							if (account != null
									&& !TextUtils.isEmpty(account.getUid())) {
								params.put("uid", account.getUid());
							}
						} else {
							params.put("uid", AppConfig
									.getInstance(getContext()).getTouristUid());
						}
						// The previous request's signature is removed so it is not among the
						// params being signed.
						params.remove("sign");
						params.put("sign", RequestSigner.sign(getContext(),
								params, false));

						int error;
						try {
							String url = "http://nearby.service.example/server/nearby/nearbyperson.jsp";
							JSONObject obj = new JSONObject(fh.getSync(url,
									params).toString());
							YiLog.getInstance().v(
									"test",
									url + "?" + params.getParamString());
							// Code 1 means success; only then is parsed set. Other codes are
							// passed to update, and a JSON failure becomes -100.
							int code = obj.getInt("error");
							if (code == 1) {
								// Only first-page results are cached, which is what loadCache
								// shows on the next start.
								if (!loadMore) {
									AppConfig appConfig = AppConfig
											.getInstance(getContext());
									appConfig.setNearPeopleJson(obj.toString());
									YiPrefsKeeper.write(getContext(),
											appConfig);
								}
								parsed = parseFriends(obj, loadMore);
							}
							error = code;
						} catch (JSONException e) {
							YiLog.getInstance().v("test", e.toString());
							e.printStackTrace();
							error = -100;
						}
						return error;
					}

					@Override
					public <T> void update(T result) {
						// The Integer returned by request comes back through the generic result
						// and is read again via toString.
						int error = Integer.valueOf(result.toString());
						if (error == 1) {
							if (loadMore) {
								// An empty page moves the offset back one step, e.g. 100 becomes
								// 50, so the next pull-up asks for the same page again.
								if (noMoreData) {
									// 没有更多数据了
									int offset = Integer.valueOf((String) params
											.getUrlParams().get("offset"));
									params.put(
											"offset",
											String.valueOf(offset - PAGE_SIZE
													+ 0));
									noMoreData = false;
									showToast("没有数据了！");
								} else {
									// parsed already holds the old rows plus the new unique ones,
									// because parseFriends copied friends first; the list is
									// refilled in place so the current adapter can stay.
									friends.clear();
									friends.addAll(parsed);
									adapter.notifyDataSetChanged();
								}
							} else {
								// Pull-up is enabled only when the first page has results; an
								// empty result leaves pull-down only.
								friends = parsed;
								if (friends.size() > 0) {
									if (refreshView.getMode() != Mode.BOTH) {
										refreshView.setMode(Mode.BOTH);
									}
								} else {
									if (refreshView.getMode() != Mode.PULL_FROM_START) {
										refreshView
												.setMode(Mode.PULL_FROM_START);
									}
								}
								// A new adapter is needed because friends now refers to a
								// different list.
								adapter = new PeopleListAdapter(getContext(),
										friends);
								listView.setAdapter(adapter);
							}
							// Hidden first and shown again below only if the result is empty.
							if (emptyView.getVisibility() != View.GONE) {
								emptyView.setVisibility(View.GONE);
							}

							if (friends.size() > 0) {
								;
							} else {
								if (emptyView.getVisibility() != View.VISIBLE) {
									emptyView.setVisibility(View.VISIBLE);
								}
								// With default filters the generic tip is shown; with any filter
								// from the filter screen the search-empty tip is shown.
								if (params
										.getUrlParams()
										.get("gender")
										.equals("-1")
										&& params.getUrlParams()
												.get("usertag").equals("")
										&& params.getUrlParams()
												.get("checkcenter").equals("")) {
									emptyTipView.setText(getResources()
											.getString(R.string.near_empty_tip));
								} else {
									emptyTipView
											.setText(getResources()
													.getString(
															R.string.near_search_empty_tip));
								}
							}
						} else {
							// A failed load-more undoes the advance, so a failed request for
							// offset 100 leaves the cursor at 50.
							if (loadMore) {
								int offset = Integer.valueOf((String) params
										.getUrlParams().get("offset"));
								params.put("offset",
										String.valueOf(offset - PAGE_SIZE));
							}
							YiLog.getInstance().v("test",
									new StringBuilder(String.valueOf(error))
											.toString());
						}
						// Ends the spinner on success and on every failure code.
						refreshView.onRefreshComplete();
					}
				}));
	}

	/**
	 * Synchronized on the fragment, the same lock request holds, so a cache parse and a network
	 * parse do not run at once. Each uid is checked against the list being built; on load-more
	 * that list starts with the current rows, so people repeated across pages or within a page are
	 * added once.
	 */
	private synchronized List<FriendsBean> parseFriends(JSONObject obj, boolean loadMore)
			throws JSONException {
		List<FriendsBean> list = new ArrayList<FriendsBean>();
		if (loadMore) {
			list.addAll(friends);
		}

		JSONArray friendsArray = obj.getJSONArray("nearbyperson");
		if (loadMore) {
			// An empty array only counts as the end of the data on load-more; an empty first page
			// just gives an empty list.
			if (friendsArray.length() <= 0) {
				noMoreData = true;
			}
		}
		for (int i = 0; i < friendsArray.length(); i++) {
			boolean isExist = false;
			JSONObject topicObj = friendsArray.getJSONObject(i);
			for (FriendsBean bean : list) {
				if (bean.getId().equals(topicObj.getString("uid"))) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				FriendsBean friend = new FriendsBean();
				friend.setId(topicObj.getString("uid"));
				friend.setNote(topicObj.getString("note"));
				friend.setName(topicObj.getString("nickname"));
				friend.setZqcardid(topicObj.getString("zqcardid"));
				friend.setFaceurl(topicObj.getString("photo"));
				friend.setGender(topicObj.getString("gender"));
				friend.setTag(topicObj.getString("taglist"));
				if (topicObj.getString("isfixaddress").equals("1")) {
					friend.setFixAddress(true);
				} else {
					friend.setFixAddress(false);
				}
				friend.setBrief(topicObj.getString("introduction"));
				// The distance string is parsed as a double and truncated toward zero, e.g.
				// "152.9" becomes 152.
				friend.setDistance((int) Double.valueOf(
						topicObj.getString("distance")).doubleValue());

				List<FriendsBean> photoList = new ArrayList<FriendsBean>();
				// photolist entries are split on "|" and each entry on ","; the first, third and
				// later odd-numbered fields set the name, and the second, fourth and later
				// even-numbered fields set the face URL. For example "a,u1|b,u2" gives two beans,
				// and extra fields overwrite earlier ones. The photo list is only set when the
				// string is non-empty.
				if (!TextUtils.isEmpty(topicObj.getString("photolist"))) {
					String[] photoArray = topicObj.getString("photolist")
							.split("\\|");
					for (int j = 0; j < photoArray.length; j++) {
						FriendsBean bean = new FriendsBean();
						String[] photo = photoArray[j].split("\\,");
						for (int k = 0; k < photo.length; k++) {
							if ((k + 1) % 2 == 0) {
								bean.setFaceurl(photo[k]);
							} else {
								bean.setName(photo[k]);
							}
						}
						photoList.add(bean);
					}
					friend.setPhotoList(photoList);
				}

				if (topicObj.getString("ischeck").equals("1")) {
					friend.setCheck(true);
				} else {
					friend.setCheck(false);
				}
				if (topicObj.getString("issign").equals("1")) {
					friend.setSign(true);
				} else {
					friend.setSign(false);
				}
				if (topicObj.getString("isvip").equals("1")) {
					friend.setVip(true);
				} else {
					friend.setVip(false);
				}
				friend.setNearPeople(true);
				list.add(friend);
			}
		}
		return list;
	}

	private void initRefresh() {
		// Starts in BOTH; update and the receiver narrow this to PULL_FROM_START when the list is
		// empty.
		refreshView.setScrollingWhileRefreshingEnabled(false);
		refreshView.setMode(Mode.BOTH);
		refreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Gestures post messages, so the work runs in processHandlerMessage.
				getHandler().sendEmptyMessage(MSG_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getHandler().sendEmptyMessage(MSG_LOAD_MORE);
			}
		});
	}

	@Override
	protected void onLazyDestroy() {
		super.onLazyDestroy();
		// The receiver is null if onLazyLoad never ran, and then there is nothing to unregister.
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
	}

	/**
	 * Returns the live object, so changes by the caller go out with the next request.
	 */
	public AjaxParams getParams() {
		return params;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent outData) {
		super.onActivityResult(requestCode, resultCode, outData);
		// A filter result copies three filters from the extras, resets paging and loads the first
		// page with the current lat/lng, without a new location request.
		if (requestCode == REQUEST_CODE
				&& resultCode == 5684) {
			params.put("gender", outData.getExtras().getString("gender"));
			params.put("usertag", outData.getExtras().getString("usertag"));
			params.put("checkcenter",
					outData.getExtras().getString("checkcenter"));
			params.put("offset", "0");
			params.put("limit", String.valueOf(PAGE_SIZE));

			loadData(false);
		}

		if (requestCode == 4096
				&& resultCode == REQUEST_CODE) {
			// This result rebuilds params from scratch, clearing filters and choosing coordinates
			// again, before reloading.
			initParams();
			loadData(false);
		}
	}

	private class NearBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only location updates tagged NEAR_MAIL are handled; other feature types are ignored.
			if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
				ZqFeature type = (ZqFeature) intent
						.getSerializableExtra("TYPE");
				if (type == ZqFeature.NEAR_MAIL) {
					if (!intent.hasExtra("ERROR")) {
						// Stored so a later initParams can fall back to it; lat/lng follow the
						// same priority as initParams before the first page is reloaded.
						location = (LocationBean) intent
								.getSerializableExtra("LOCATION");

						UserAccount account = UserAccount.getCurrent(getContext());
						if (UserAccount.isLoggedIn(getContext())
								&& account.isRoam()) {
							params.put("lat", account.getLatitude());
							params.put("lng", account.getLongitude());
						} else if (!UserAccount.isLoggedIn(getContext())
								&& AppConfig.getInstance(getContext())
										.isRoam()) {
							params.put("lat", AppConfig
									.getInstance(getContext()).getLatitude());
							params.put("lng", AppConfig
									.getInstance(getContext()).getLongitude());
						} else {
							params.put("lat",
									String.valueOf(location.getLatitude()));
							params.put("lng",
									String.valueOf(location.getLongitude()));
						}
						loadData(false);
					} else {
						// On a location error the list is cleared, the empty view is shown and the
						// spinner is ended without a request.
						showToast(getResources().getString(
								R.string.open_location_permission));
						friends.clear();
						adapter.notifyDataSetChanged();
						if (emptyView.getVisibility() != View.VISIBLE) {
							emptyView.setVisibility(View.VISIBLE);
						}

						if (friends.size() > 0) {
							if (refreshView.getMode() != Mode.BOTH) {
								refreshView.setMode(Mode.BOTH);
							}
						} else {
							if (refreshView.getMode() != Mode.PULL_FROM_START) {
								refreshView.setMode(Mode.PULL_FROM_START);
							}
						}
						refreshView.onRefreshComplete();
					}
				}
			} else if (intent.getAction()
					.equals("BROAD_NEAR_BACK_FIRSR")) {
				// Scrolls to the top only when the fragment is shown, is the page the user sees
				// and has rows.
				if (NearPeopleFragment.this.isVisible() && userVisible && friends != null
						&& friends.size() > 0) {
					listView.setSelection(0);
				}
			}
		}
	}
}
