/*
 * Shows the signed-in user's own published help requests in a pull-to-refresh list that loads five
 * items per page. onCreateView builds the list only when the SDK reports an authenticated session,
 * then loads the user's vcard. The vcard's success message starts the first refreshing load. Each
 * page comes back as a WHAT_LIST_LOADED message, and processHandlerMessage merges it into
 * helpList, stamping every item with the vcard's avatar, nickname and age. Pull-down and onResume
 * reload from page zero and replace the list. Pull-up appends the next page. Removal callbacks
 * from the adapter drop items and switch between the list and the empty view.
 */
package cn.garrora.zq.fragment.help;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearHelpAdapter;
import cn.garrora.zq.commom.GuideConfig;
import cn.garrora.zq.listener.HelpRemovalListener;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearHelpBean;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.GuideFunctionActivity;
import cn.garrora.zq.ui.help.EditHelpActivity;
import cn.garrora.zq.ui.help.RecommendServiceActivity;
import cn.garrora.zq.util.ListRefreshHelper;

import com.dalvitec.support.fragment.YiFragment;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReleasedFragment extends YiFragment implements HelpRemovalListener {

	private PullToRefreshListView listView;
	private NearHelpAdapter adapter;

	/**
	 * Backing list handed to the adapter and changed in place, so notifyDataSetChanged shows each
	 * change; it is created only in setupListView.
	 */
	private List<NearHelpBean> helpList;

	/**
	 * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 starts at item
	 * 10.
	 */
	private int pageIndex = 0;

	private int pageSize = 5;

	/**
	 * True makes the next loaded page replace helpList from page 0; false appends it as the next
	 * page.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * Set by the first list result; onResume reloads only after this, so the very first load comes
	 * through the vcard path instead.
	 */
	private boolean hasLoaded = false;

	/**
	 * Formats the pull-to-refresh "last updated" label as month-day hour:minute.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private View emptyView;
	private TextView emptyTextView;

	/**
	 * Message codes switched on in processHandlerMessage.
	 */
	public static final int WHAT_LIST_LOADED = 1;

	private static final int WHAT_VCARD_LOADED = 2;

	/**
	 * Filled by loadVcardInfo; its photo, nickname and age are copied onto every loaded help item.
	 */
	private VcardBean vcard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_released, container, false);
		this.listView = (PullToRefreshListView) view
				.findViewById(R.id.helpPublicLV);
		this.emptyView = view.findViewById(R.id.emptyView);
		this.emptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
		vcard = new VcardBean();
		// Without an authenticated session the list is never set up, and the empty view shows the
		// have_connected text instead.
		if (ZQXmppSDK.getInstance().isAuthed()) {
			setupListView();
			loadVcard(false);
		} else {
			emptyTextView.setText(R.string.have_connected);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * On success, posts WHAT_VCARD_LOADED, which starts a refreshing list load. On failure, a
	 * cached attempt (cache true) is retried once without the cache, and a failed uncached attempt
	 * stops there.
	 */
	private void loadVcard(final boolean cache) {
		String userId = UserInfoProvider.getInstance(getActivity()).getUserId();
		ZQXmppSDK.getInstance().loadVcardInfo(userId, cache, vcard, true,
				new VcardBean.ZQVCardListener() {

					@Override
					public void onSuccess() {
						Handler handler = getHandler();
						handler.sendEmptyMessage(WHAT_VCARD_LOADED);
					}

					@Override
					public void onFailed() {
						if (cache) {
							loadVcard(false);
						}
					}
				});
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case WHAT_LIST_LOADED:
			@SuppressWarnings("unchecked")
			List<NearHelpBean> list = (List<NearHelpBean>) msg.obj;
			// An empty page means different things: on a refresh the user has nothing published,
			// so the empty view with no_data is shown; on a pull-up it only means no further
			// pages, so a toast is enough.
			if (list.size() == 0) {
				if (isRefreshing) {
					emptyTextView.setText(R.string.no_data);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					showToast(R.string.no_else_data);
				}
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			if (!hasLoaded){
				hasLoaded = true;
			}
			// Clearing here, after the empty-page checks, makes a refresh replace the old rows
			// rather than append to them.
			if (this.isRefreshing) {
				this.helpList.clear();
			}
			// 列表项显示当前用户的头像、昵称和年龄
			for (NearHelpBean bean : list) {
				bean.setPhotoUrl(this.vcard.getPhotoUrl());
				bean.setNickname(this.vcard.getNickName());
				bean.setAge(vcard.getAge());
				this.helpList.add(bean);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Both indicators are completed because the result does not record whether it came
			// from a pull-down or a pull-up.
			this.listView.onPullDownRefreshComplete();
			this.listView.onPullUpRefreshComplete();

			this.updateLastUpdatedLabel();
			showGuideIfNeeded();
			break;

		case WHAT_VCARD_LOADED:
			isRefreshing = true;
			loadPublishHelpList();
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the function guide once: the shown flag is set and persisted before the activity
	 * starts, so later list loads skip it. The offset grows with screen width; for example, a
	 * 720-pixel-wide screen gets 57dp converted to pixels.
	 */
	private void showGuideIfNeeded() {
		GuideConfig guide = GuideConfig.getInstance(getActivity());
		if (!guide.isShown()) {
			Intent intent = new Intent(getActivity(),
					GuideFunctionActivity.class);
			intent.putExtra("GUIDE", 5);
			// 引导页偏移量随屏幕宽度而定
			int margin;
			if (YiDeviceUtils.getWidthPixels(getActivity()) >= 1080) {
				margin = YiDeviceUtils.dip2px(getActivity(), 60);
			} else if (YiDeviceUtils.getWidthPixels(getActivity()) >= 720) {
				margin = YiDeviceUtils.dip2px(getActivity(), 57);
			} else if (YiDeviceUtils.getWidthPixels(getActivity()) >= 480) {
				margin = YiDeviceUtils.dip2px(getActivity(), 56);
			} else {
				margin = YiDeviceUtils.dip2px(getActivity(), 54);
			}
			// HELP_PUBLIC is only passed when the ListView reports more than one row.
			if (((ListView) listView.getRefreshableView()).getCount() > 1) {
				intent.putExtra("HELP_PUBLIC", margin);
			}
			guide.setShown(true);
			YiPrefsKeeper.write(getActivity(), guide);
			startActivity(intent);
		}
	}

	private void updateLastUpdatedLabel() {
		String label = formatTime(System.currentTimeMillis());
		this.listView.setLastUpdatedLabel(label);
	}

	/**
	 * A time of 0 yields an empty label instead of a formatted date.
	 */
	private String formatTime(long time) {
		return 0L == time ? "" : this.dateFormat.format(new Date(time));
	}

	private void setupListView() {
		helpList = new ArrayList<NearHelpBean>();
		// Passes this fragment, which implements HelpRemovalListener, so removals reach
		// onHelpRemoved.
		adapter = new NearHelpAdapter(getActivity(), helpList, 1, null, this);
		ListRefreshHelper.initPullToRefresh(getActivity(), listView);
		((ListView) this.listView.getRefreshableView()).setAdapter(adapter);
		updateLastUpdatedLabel();
		setupRefreshListener();

		adapter.setOnAvatarClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		adapter.setOnRecommendClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view carries its NearHelpBean under key_hid. An empty tname means no
				// recommendation, shown as the no_recommend_power toast.
				NearHelpBean helpBean = (NearHelpBean) v
						.getTag(R.id.key_hid);
				if (!TextUtils.isEmpty(helpBean.getTname())) {
					Intent intent = new Intent(getActivity(),
							RecommendServiceActivity.class);
					intent.putExtra("TNAME", helpBean.getTname());
					startActivity(intent);
				} else {
					showToast(R.string.no_recommend_power);
				}
			}
		});

		((ListView) this.listView.getRefreshableView())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// The click position is used directly as the index into helpList.
						intent.putExtra("bean", (Serializable)helpList.get(position));
						intent.setClass(getActivity(), EditHelpActivity.class);
						getActivity().startActivity(intent);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the fragment refreshes from page 0, but only once an initial load has
		// finished.
		if(hasLoaded){
			isRefreshing = true;
			loadPublishHelpList();
		}
	}

	public void setupRefreshListener() {
		this.listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						isRefreshing = true;
						loadPublishHelpList();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						isRefreshing = false;
						loadPublishHelpList();
					}
				});
	}

	/**
	 * Fetches pageSize items at offset pageIndex * pageSize. For example, after a refresh two
	 * pull-ups move pageIndex 0→1→2 and request offset 10. requestedPage remembers which page this
	 * call asked for. On failure it steps pageIndex back by one, so the next pull-up asks for the
	 * same page again. The step-back only happens for pages above 0 and only if no later call has
	 * changed pageIndex since.
	 */
	public void loadPublishHelpList() {
		// 刷新时从第一页开始，否则加载下一页
		if (isRefreshing) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		final int requestedPage = pageIndex;
		ZQXmppSDK.getInstance().getPublishHelpList(pageSize,
				pageIndex * pageSize, new NearHelpBean.ZQNearHelpListener() {

					@Override
					public void onNearHelp(List<NearHelpBean> list) {
						System.out.println("getPublishHelpList:" + list.size());
						Message msg = Message.obtain();
						msg.what = WHAT_LIST_LOADED;
						msg.obj = list;
						// The list is handed to processHandlerMessage as msg.obj with code
						// WHAT_LIST_LOADED.
						getHandler().sendMessage(msg);
					}

					@Override
					public void onFailed() {
						// The rollback and indicator updates are posted to the handler so they
						// touch pageIndex and the views on the handler's thread.
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								if (requestedPage > 0 && pageIndex == requestedPage) {
									pageIndex = requestedPage - 1;
								}
								listView.onPullDownRefreshComplete();
								listView.onPullUpRefreshComplete();
							}
						});
					}
				});

	}

	/**
	 * Ends any refresh indicator still running when the fragment is hidden or shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		listView.onPullDownRefreshComplete();
		listView.onPullUpRefreshComplete();
	}

	/**
	 * Called after the adapter removes an item; it drops the bean and shows the empty view once
	 * the list runs out.
	 */
	@Override
	public void onHelpRemoved(NearHelpBean bean) {
		helpList.remove(bean);
		adapter.notifyDataSetChanged();
		if (helpList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

}
