/*
 * Lists the help items the user has joined, five per page, in a pull-to-refresh list. An empty
 * view replaces the list when the user is not authenticated or a refresh returns nothing. A pull
 * down asks the application for a location. A BROAD_LBS_UPDATE broadcast carrying LOCATION then
 * rebuilds the adapter with it and loads a page; the receiver is registered in onActivityCreated
 * and removed in onDestroyView. A pull up loads the next page directly. The refreshing flag, set
 * by the pull direction, decides whether loadHelps restarts at page 0 and whether MSG_HELP_LOADED
 * clears the list before appending.
 */
package cn.garrora.zq.fragment.help;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearHelpAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.listener.HelpRemovalListener;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearHelpBean;
import cn.garrora.zq.ui.help.EditHelpActivity;
import cn.garrora.zq.util.ListRefreshHelper;

import com.dalvitec.support.fragment.YiFragment;
import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParticipateInFragment extends YiFragment implements HelpRemovalListener, CollectionListener {
	private PullToRefreshListView listView;
	private NearHelpAdapter adapter;
	private List<NearHelpBean> helps;
	private LbsUpdateReceiver lbsReceiver;
	private View emptyView;
	private TextView emptyText;
	/**
	 * Items per request; the offset is pageIndex * PAGE_SIZE, so page 2 starts at item 10.
	 */
	private static final int PAGE_SIZE = 5;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");// 刷新时间显示格式
	private static final int MSG_ADAPTER_REFRESH = 1;
	private int pageIndex = 0;// 页码
	/**
	 * True after a pull down and false after a pull up; read by loadHelps and by the
	 * MSG_HELP_LOADED handler.
	 */
	private boolean refreshing = false;// 是否是刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_participate, container, false);
		listView = (PullToRefreshListView) v.findViewById(R.id.helpAddLV);
		emptyView = v.findViewById(R.id.emptyView);
		emptyText = (TextView) v.findViewById(R.id.emptyTextView);

		// initList runs only when authenticated at view creation; otherwise helps and adapter stay
		// unset and the empty view is shown.
		if (ZQXmppSDK.getInstance().isAuthed()) {
			initList();
		} else {
			emptyText.setText(R.string.have_connected);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lbsReceiver = new LbsUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROAD_LBS_UPDATE");
		getActivity().registerReceiver(lbsReceiver, filter);
	}

	@Override
	public void processHandlerMessage(android.os.Message msg) {
		switch (msg.what) {
		case MSG_ADAPTER_REFRESH:
			if (msg.what == MSG_ADAPTER_REFRESH) {
				adapter.notifyDataSetChanged();
			}
			break;
		// An empty page on refresh shows the no-data view, while an empty page on load-more only
		// shows a toast and keeps the list. Both spinners end either way.
		case MSG_HELP_LOADED:
			List<NearHelpBean> items = (List<NearHelpBean>) msg.obj;
			if (items.size() == 0) {// 载入数据为空
				if (refreshing) {
					if (items.size() == 0) {// 下拉刷新，显示空界面,上拉加载，提示没有数据
						emptyText.setText(R.string.no_data);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}

				} else {
					showToast(R.string.no_else_data);
				}
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// 刷新时清空列表
			if (refreshing) {
				helps.clear();
			}
			helps.addAll(items);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			listView.onPullDownRefreshComplete();
			listView.onPullUpRefreshComplete();
			updateRefreshLabel();
			break;
		}
	}

	// 刷新数据时间label
	private void updateRefreshLabel() {
		String label = formatTime(System.currentTimeMillis());
		listView.setLastUpdatedLabel(label);
	}

	private String formatTime(long timeMillis) {
		return ((0 == timeMillis) ? "" : dateFormat.format(new Date(timeMillis)));
	}

	private void initList() {
		ListRefreshHelper.initPullToRefresh(getActivity(), listView);
		helps = new ArrayList<NearHelpBean>();
		adapter = new NearHelpAdapter(getActivity(), helps, 2, this, this);
		((ListView) listView.getRefreshableView()).setAdapter(adapter);
		updateRefreshLabel();
		listView.doPullRefreshing(true, 0L);
		setupRefresh();
		((ListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("bean", (Serializable) helps.get(position));
				intent.putExtra("NearHelp", true);
				intent.setClass(getActivity(), EditHelpActivity.class);
				startActivity(intent);
			}
		});
		adapter.setOnActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 刷新监听
	 */
	public void setupRefresh() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The flag is set before the location request, so the page loaded after the
				// location broadcast starts again at 0.
				refreshing = true;
				requestLocation2();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				loadHelps();
			}
		});
	}

	/**
	 * 刷新数据 重新请求地理位置
	 */
	public void requestLocation2() {
		// When not authenticated, no location is requested and the spinner is stopped right away.
		if (ZQXmppSDK.getInstance().isAuthed()) {
			((ZQApplication) getActivity().getApplication()).requestLocation();
		} else {
			listView.onPullDownRefreshComplete();
			updateRefreshLabel();
		}
	}

	/**
	 * 载入参与的帮帮
	 */
	public void loadHelps() {
		// Example: a refresh requests page 0 at offset 0; a pull up from page 1 requests page 2 at
		// offset 10.
		if (refreshing) {// 刷新状态 页码 0
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		// Captured so a failed request can tell whether pageIndex has moved since.
		final int requestedPage = pageIndex;
		ZQXmppSDK.getInstance().getJoinedHelpList(PAGE_SIZE, pageIndex * PAGE_SIZE, new NearHelpBean.ZQNearHelpListener() {
			@Override
			public void onNearHelp(final List<NearHelpBean> items) {
				Message msg = Message.obtain();
				msg.what = MSG_HELP_LOADED;
				msg.obj = items;
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				getHandler().post(new Runnable() {
					public void run() {
						// The page is stepped back only if no later load changed it and it is past
						// page 0. Example: page 2 fails, pageIndex returns to 1, and the next pull
						// up asks for page 2 again.
						if (pageIndex == requestedPage && requestedPage > 0) {
							pageIndex--;
						}
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
					}
				});
			}
		});
	}

	@Override
	public void onCollectionChanged(int position) {
		// 判断是已收藏还是未收藏
		if (helps.get(position).getIsColection().equals("1")) {
			// 改变选中状态下的所有收藏数据状态
			helps.get(position).setIsColection("0");
			for (int i = 0; i < helps.size(); i++) {
				if (helps.get(i).getUid().equals(helps.get(position).getUid())) {
					helps.get(i).setIsColection("0");
				}
			}
		} else {
			// 改变选中状态下的所有收藏数据状态
			helps.get(position).setIsColection("1");
			for (int i = 0; i < helps.size(); i++) {
				if (helps.get(i).getUid().equals(helps.get(position).getUid())) {
					helps.get(i).setIsColection("1");
				}
			}
		}
		getHandler().sendEmptyMessage(MSG_ADAPTER_REFRESH);

	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment ends both spinners so none stays visible on return.
		listView.onPullDownRefreshComplete();
		listView.onPullUpRefreshComplete();
	}

	private class LbsUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Both the action and a LOCATION extra are required; other broadcasts are ignored.
			if (intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				// 更新适配器的地理位信息
				LocationBean location = (LocationBean) intent.getSerializableExtra("LOCATION");
				// A new adapter carrying the location replaces the current one. The page then
				// loads with the current refreshing flag, which is page 0 after a pull down.
				adapter = new NearHelpAdapter(getActivity(), helps, 2, ParticipateInFragment.this, location,
						ParticipateInFragment.this);
				((ListView) listView.getRefreshableView()).setAdapter(adapter);
				loadHelps();
			}
		}
	}

	/**
	 * Handler code for a loaded page; msg.obj holds the item list.
	 */
	public static final int MSG_HELP_LOADED = 2;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(lbsReceiver);
	}

	@Override
	public void onHelpRemoved(NearHelpBean bean) {
		// Removes the item and redraws; when the list becomes empty, the empty view takes the
		// list's place.
		helps.remove(bean);
		adapter.notifyDataSetChanged();
		if (helps.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}
