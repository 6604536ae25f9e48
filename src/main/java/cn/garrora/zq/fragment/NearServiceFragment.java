/*
 * Shows a pull-to-refresh list of nearby service entries fetched through ZQXmppSDK, with a search
 * bar as the list header. Loading starts once the SDK background service exists. Results come back
 * through the fragment handler as MSG_LOAD_DATA and are merged into serviceList, which the adapter
 * reads directly. Auth events and location fixes arrive as broadcasts and trigger loads with fresh
 * coordinates; pull-down asks the application for a location first, and pull-up fetches the next
 * page. It also offers a version check that can start and bind a download service, and opens a
 * one-time guide screen positioned over the list rows.
 */
package cn.garrora.zq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearServerAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.callback.Callback;
import cn.garrora.zq.commom.GuideConfig;
import cn.garrora.zq.commom.HeaderSizeHolder;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearServerBean;
import cn.garrora.zq.service.ZQDownloadService;
import cn.garrora.zq.ui.GuideFunctionActivity;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.util.ListRefreshHelper;
import cn.garrora.zq.util.VcardNavigator;
import cn.garrora.zq.widget.SearchBarView;

import com.dalvitec.support.listener.YiHttpResponseListener;
import com.dalvitec.support.net.YiHttpResponse;
import com.dalvitec.support.task.YiThreadFactory;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class NearServiceFragment extends BaseFragment implements
		CollectionListener {
	/**
	 * Handler codes handled in processHandlerMessage: MSG_LOAD_DATA carries a page of results, and
	 * MSG_UPDATE_VCARD only redraws rows after a collection toggle.
	 */
	private static final int MSG_UPDATE_VCARD = 2;
	private static final int MSG_LOAD_DATA = 1;
	/**
	 * Page length sent to the SDK; the request offset is PAGE_SIZE times pageIndex.
	 */
	private static final int PAGE_SIZE = 50;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView listView;
	private View rootView;
	private SearchBarView searchBar;
	/**
	 * Zero-based page counter; loadServices increments it on each request and resets it to 0 for a
	 * reload.
	 */
	private int pageIndex = 0;
	private NearServerAdapter adapter;
	/**
	 * True means the next loadServices call restarts from page 0 and replaces the list. Pull-down,
	 * location updates and filter results set it, and pull-up clears it.
	 */
	private boolean isLoadingMore = false;
	private List<NearServerBean> serviceList;
	/**
	 * Gender filter passed to the SDK; 2 is the default both here and when a result Intent lacks
	 * the extra.
	 */
	private int gender = 2;
	private String searchKeyword = "";
	private double longitude, latitude;
	private Executor threadPool;
	private boolean isRefreshing = false;
	private MainActivityTouchListener mainActivityListener;
	private int versionCheckError;
	/**
	 * Set in onResume and cleared in onStop; ServiceReceiver ignores location broadcasts while it
	 * is false.
	 */
	private boolean isResumed = false;
	private long lastRefreshTime;
	private NearServiceFragment.ServiceReceiver receiver;
	// 下载文件，强制升级所在
	private ZQDownloadService.DownloadBinder downloadBinder;
	/**
	 * True only after bindService succeeded, so onDestroyView unbinds only a connection that
	 * exists.
	 */
	private boolean downloadBound = false;
	ServiceConnection downloadConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to DownloadBinder, and the callback is attached before
			// startDownload so this download reports to downloadListener.
			downloadBinder = (ZQDownloadService.DownloadBinder) service;
			downloadBinder.setCallback(downloadListener);
			downloadBinder.startDownload();
		}
	};
	private Callback downloadListener = new Callback() {
		@Override
		public void onResult(Object obj) {
			if ("finish".equals(obj)) {

			}
		}
	};

	public NearServiceFragment() {
	}

	public NearServiceFragment(Context context, ZQApplication app) {
		super(context, app);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroyView; the two actions drive the load after
		// login and the reloads after each location fix.
		receiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_ON_AUTHED");
		filter.addAction("BROAD_LBS_UPDATE");
		context.registerReceiver(receiver, filter);

	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_service, container, false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.serviceListView);
		searchBar = (SearchBarView) inflater.inflate(R.layout.searbar, null);
		searchBar.setEditHint(getString(R.string.str_hint_search_service));
		// setting header size
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs before the view is attached gives its natural height,
		// which is stored in the static HeaderSizeHolder.height.
		searchBar.measure(width, height);
		HeaderSizeHolder.height = searchBar.getMeasuredHeight();

		setupList();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isResumed = false;
	}

	/**
	 * Needs listView and searchBar to exist. It wires the list and its listeners, then starts the
	 * first load through waitForService.
	 */
	public void setupList() {
		updateRefreshTime();
		ListRefreshHelper.initPullToRefresh(context, listView);
		((ListView) listView.getRefreshableView()).setDividerHeight(YiDeviceUtils.dip2px(context, 8));
		SharedPreferences sharedPreferences = context.getSharedPreferences("ZQSDK_SP_LIST", Context.MODE_PRIVATE);
		// Last coordinates saved by the SDK, stored as strings. A missing key gives 0.0, and a
		// non-numeric value makes Double.valueOf throw NumberFormatException.
		latitude = Double.valueOf(sharedPreferences.getString("LATITUDE", "0"));
		longitude = Double.valueOf(sharedPreferences.getString("LONGTITUDE", "0"));
		serviceList = new ArrayList<NearServerBean>();
		// The adapter holds this same list instance, so changes to serviceList appear after
		// notifyDataSetChanged.
		adapter = new NearServerAdapter(context, serviceList, latitude, longitude, this);

		threadPool = YiThreadFactory.getExecutorService();

		searchBar.setOnSearchBarStateChnagedListener(new SearchBarView.SearchBarListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			// A submitted search stores the trimmed keyword and starts a pull-down refresh, which
			// reloads from page 0 through requestLocation.
			@Override
			public boolean onSearch(EditText editText) {
				if (editText != null) {
					searchKeyword = editText.getText().toString().trim();
					listView.doPullRefreshing(true, 0);
				}
				return false;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text drops the keyword and refreshes the unfiltered list.
				if (TextUtils.isEmpty(s)) {
					searchKeyword = "";
					listView.doPullRefreshing(true, 0);
				}
			}

			@Override
			public void onEditStart(EditText editText) {
			}

			@Override
			public void onEditEnd(EditText editText) {
			}
		});

		((ListView) listView.getRefreshableView()).addHeaderView(searchBar);

		((ListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the search bar header
				if (serviceList.size() != 0 && position > 0 && position <= serviceList.size()) {
					// Row 0 is the search bar header, so list position 3 maps to serviceList index
					// 2. The bounds check skips the header and any rows past the data.
					VcardNavigator.open(context, serviceList.get(position - 1));
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 0 once a location fix arrives; when not authed,
				// requestLocation just closes the indicator.
				isLoadingMore = true;
				requestLocation();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends the next page; without auth there is nothing to fetch, so the
				// indicator closes at once.
				isLoadingMore = false;
				if (ZQXmppSDK.getInstance().isAuthed()) {
					loadServices(true);
				} else {
					listView.onPullUpRefreshComplete();
				}
			}
		});

		((ListView) listView.getRefreshableView()).setAdapter(adapter);
		waitForService();
	}

	/**
	 * Polls on the thread pool by resubmitting itself until the SDK background service exists. It
	 * then performs the initial load with isForward false, which forces page 0.
	 */
	public void waitForService() {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (ZQXmppSDK.getInstance().getBackgroundService() == null) {
					waitForService();
				} else {
					loadServices(false);
				}
			}
		});
	}

	/**
	 * For MSG_LOAD_DATA, arg2 is 1 for a reload that replaces the list, and arg1 is 1 when the
	 * result came from the initial non-forward load. After either message type, the one-time guide
	 * may open.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOAD_DATA:
				List<NearServerBean> nearList = (List<NearServerBean>) msg.obj;
				// An empty appended page means the end of the list was reached; an empty reload
				// only clears the list.
				if (nearList.size() == 0 && msg.arg2 == 0) {
					listView.setHasMoreData(false);
					showToast(getString(R.string.no_more_service));
				}
				if (msg.arg2 == 1) {
					serviceList.clear();
					listView.setHasMoreData(true);
				}
				for (NearServerBean service : nearList) {
					// The current user's own entry is moved to the top, and the other entries keep
					// server order.
					if (service.getUid().equals(ZQXmppSDK.getInstance().getUserId())) {
						serviceList.add(0, service);
					} else {
						serviceList.add(service);
					}
				}
				listView.onPullUpRefreshComplete();
				listView.onPullDownRefreshComplete();
				adapter.notifyDataSetChanged();
				updateRefreshTime();
				// After the initial load, a location request follows so the list is fetched again
				// with fresh coordinates when BROAD_LBS_UPDATE arrives.
				if (msg.arg1 == 1) {
					isLoadingMore = true;
					requestLocation();
				}
				break;
			case MSG_UPDATE_VCARD:
				ZQXmppLog.getInstance().d("HSY-->UPDATE_VCARD");
				adapter.notifyDataSetChanged();
				break;
		}
		final GuideConfig guideConfig = GuideConfig.getInstance(context);
		// The guide opens once: the flag is set and persisted before the activity starts, so later
		// messages skip this block. With fewer than two rows, it starts without position extras.
		if (!guideConfig.isShown()) {
			Intent intent = new Intent(context, GuideFunctionActivity.class);
			// 计算customuceview位置
			if (serviceList.size() > 1) {
				// header item
				ListAdapter la = (((ListView) listView.getRefreshableView()).getAdapter());
				// The adapter returned by the ListView wraps the header, so index 0 is the search
				// bar and index 1 is the first service row. measure(0, 0) passes UNSPECIFIED
				// specs.
				View view = la.getView(0, null, listView);
				view.measure(0, 0);
				float headTop = ((ListView) listView.getRefreshableView()).getDividerHeight() + view.getMeasuredHeight();// header:item2顶部距离
				View view1 = la.getView(1, null, listView);
				view1.measure(0, 0);
				float right = 0;
				// Adds a width-dependent offset in dp to the top position; for example, a
				// 720-pixel-wide screen adds dip2px(context, 70).
				if (YiDeviceUtils.getWidthPixels(context) >= 1080) {
					right = YiDeviceUtils.dip2px(context, 75);
				} else if (YiDeviceUtils.getWidthPixels(context) >= 720) {
					right = YiDeviceUtils.dip2px(context, 70);
				} else if (YiDeviceUtils.getWidthPixels(context) >= 480) {
					right = YiDeviceUtils.dip2px(context, 67);
				} else {
					right = YiDeviceUtils.dip2px(context, 64);
				}
				// Example: with a 50px header, a 120px first row, divider d and a 1080px-wide
				// screen, top = d + 120 + (d + 50) + 75dp in pixels.
				float top = ((ListView) listView.getRefreshableView()).getDividerHeight()
						+ view1.getMeasuredHeight() + headTop + right;// item2距离+divide+item3距头部高度
				// right is reused here: from this point it holds the fixed 16dp horizontal margin
				// passed to the guide.
				right = YiDeviceUtils.dip2px(context, 16);
				intent.putExtra("NETWORK_NOTIFI_FLAG", MainActivity.networkNotifyFlag);
				intent.putExtra("FLOAT_VCARD_RIGHT", right);
				intent.putExtra("FLOAT_VCARD_TOP", top);
			}
			guideConfig.setShown(true);
			YiPrefsKeeper.write(getActivity(), guideConfig);
			intent.putExtra("GUIDE", 1);
			startActivity(intent);
		}
	}

	/**
	 * Asks the SDK for update info. The reply is JSON with integer fields error, versioncode and
	 * forcedupdate; a parse failure or a missing field is only printed by the catch.
	 */
	protected void checkVersion() {
		// for version check
		final String ERROR = "error";
		final String VERSIONCODE = "versioncode";
		final String FORCEDUPDATE = "forcedupdate";
		ZQXmppSDK.getInstance().checkUpdate(new YiHttpResponseListener() {
			@Override
			public void onHttpResponse(YiHttpResponse response) {
				ZQXmppLog.getInstance().i("initVersionCheck:" + response.getResponse());
				JSONObject object;
				try {
					object = new JSONObject(response.getResponse());
					// Stored in a field; the version fields are read only when error is 0.
					versionCheckError = object.getInt(ERROR);
					if (versionCheckError == 0) {
						int forcedupdate = object.getInt(FORCEDUPDATE);
						int versioncode = object.getInt(VERSIONCODE);
						ZQXmppLog.getInstance().i("versionCode:" + versioncode);
						// A higher server versioncode marks a new version in the application and
						// notifies the host activity obtained in onAttach.
						if (versioncode > ZQXmppConstant.VERSION_CODE) {
							app.setmIsNewVersion(true);
							mainActivityListener.onNewVersionFound();
							if (forcedupdate == 1) {
								// The service start and bind are posted to the fragment handler
								// instead of running on the response callback.
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(context, ZQDownloadService.class);
										context.startService(intent);
										// startService keeps the download running apart from the
										// binding, and the bind result is kept so onDestroyView
										// can release it.
										downloadBound = context.bindService(intent,
												downloadConnection,
												Context.BIND_AUTO_CREATE);
									}
								});
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement MainActivityTouchListener; otherwise attaching fails
		// with a ClassCastException that names the activity.
		super.onAttach(activity);
		try {
			mainActivityListener = (MainActivityTouchListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnMainActivityTouchListener");
		}
	}

	private void updateRefreshTime() {
		String time = formatTime(System.currentTimeMillis());
		listView.setLastUpdatedLabel(time);
	}

	private String formatTime(long time) {
		// A zero timestamp yields an empty label instead of a formatted epoch date.
		if (0L == time) return "";
		else return dateFormat.format(new Date(time));
	}

	/**
	 * When authed, the application starts a location request, and its BROAD_LBS_UPDATE broadcast
	 * performs the actual reload. Otherwise the pull-down indicator is closed and the label is
	 * updated.
	 */
	public void requestLocation() {
		if (ZQXmppSDK.getInstance().isAuthed()) {
			app.requestLocation();
		} else {
			listView.onPullDownRefreshComplete();
			updateRefreshTime();
		}
	}

	/**
	 * Synchronized because it runs from the thread pool, the UI thread and the receiver. Example:
	 * two pull-ups starting from page 0 give pageIndex 1 and then 2, so the offsets are 50 and
	 * 100; a reload resets it to offset 0.
	 */
	private synchronized void loadServices(final boolean isForward) {
		ZQXmppLog.getInstance().i("NearServiceFragment data4");
		pageIndex++;
		// 首次加载和刷新从第一页起；结果按发请求时的这一项处理（滚动加载可能同时在跑）
		final boolean reload = isLoadingMore || !isForward;
		if (reload) {
			if (TextUtils.isEmpty(searchKeyword) && TextUtils.isEmpty(searchBar.getEditText())) {
				searchKeyword = "";
			}
			pageIndex = 0;
		}

		ZQXmppSDK.getInstance().getServiceListByName(isForward, true, searchKeyword, gender, longitude, latitude, PAGE_SIZE, PAGE_SIZE * pageIndex, new NearServerBean.ZQNearServerListener() {
			@Override
			public void onNearServer(List<NearServerBean> account) {
				ZQXmppLog.getInstance().i("NearServiceFragment data5");
				Message msg = new Message();
				msg.obj = account;
				msg.what = MSG_LOAD_DATA;
				// Results are handed over as a Message, so the list is changed on the handler
				// thread.
				msg.arg2 = reload ? 1 : 0;
				if (!isForward) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 0;
				}
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				// A failed paged or refresh request only closes both indicators. A failed initial
				// load starts a pull-down refresh instead, which retries through requestLocation.
				// Both cases run on the UI thread through the Activity cast of context.
				if (isForward) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ZQXmppLog.getInstance().i("NearServiceFragment data6");
							listView.onPullDownRefreshComplete();
							listView.onPullUpRefreshComplete();
						}
					});
				} else {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.doPullRefreshing(true, 0);
						}
					});
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result Intent carries gender and an optional tag. A missing tag clears the keyword;
		// otherwise the search bar shows the tag in edit mode with the cursor at its end.
		if (data != null) {
			gender = data.getIntExtra("gender", 2);
			String tag = data.getStringExtra("tag");
			if (tag == null) {
				searchKeyword = "";
				searchBar.setEditText(searchKeyword);
			} else {
				searchKeyword = data.getStringExtra("tag");
				searchBar.setEditText(searchKeyword);
				searchBar.setEditSelection(searchKeyword.length());
				searchBar.enterEditMode();
			}
			// Forces the following load to restart at page 0 with the new filters.
			isLoadingMore = true;
			listView.doPullRefreshing(true, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(receiver);
		if (downloadBound) {
			context.unbindService(downloadConnection);
			downloadBound = false;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment closes any running refresh indicators, and an empty search bar
		// leaves edit mode in either case.
		if (hidden) {
			listView.onPullDownRefreshComplete();
			listView.onPullUpRefreshComplete();
		}
		if (TextUtils.isEmpty(searchBar.getEditText())) {
			searchBar.exitEditMode();
		}
	}

	/**
	 * Implemented by the host activity so it hears about a newer server version.
	 */
	public interface MainActivityTouchListener {
		public void onNewVersionFound();
	}

	private class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once authed, the list is loaded if it is still empty; whether that load restarts at
			// page 0 depends on isLoadingMore at that moment.
			if (intent.getAction().equals("NOTIFICATION_ON_AUTHED")) {
				LoadingDialog.getInstance().dismiss();
				ZQXmppLog.getInstance().i("NearServiceFragment data3");
				if (null != serviceList && serviceList.size() == 0) {
					loadServices(true);
				}
			} else if (isResumed && isVisible() && intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				// Location fixes are used only while the fragment is resumed and visible. The new
				// coordinates get a new adapter over the same list, followed by a page-0 reload.
				ZQXmppLog.getInstance().i("OnAuthedBroadcastReceiver NearServiceFragment");
				LocationBean location = (LocationBean) intent.getSerializableExtra("LOCATION");
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				adapter = new NearServerAdapter(NearServiceFragment.this.context, serviceList, latitude, longitude, NearServiceFragment.this);
				((ListView) listView.getRefreshableView()).setAdapter(adapter);
				isLoadingMore = true;
				loadServices(true);
			} else if (intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("ERROR")) {
				// 定位失败：收起下拉刷新
				listView.onPullDownRefreshComplete();
			}
		}
	}

	@Override
	public void onCollectionChanged(int position) {
		// Flips the collection flag between "1" and "0", and any other value becomes "1". position
		// is a serviceList index, and the redraw goes through MSG_UPDATE_VCARD on the handler.
		if (serviceList.get(position).getIscollection().equals("1")) {
			serviceList.get(position).setIscollection("0");
		} else {
			serviceList.get(position).setIscollection("1");
		}
		getHandler().sendEmptyMessage(MSG_UPDATE_VCARD);
	}
}
