/*
 * Shows one user's activity feed as a paged pull-to-refresh list. The user is the one named by the
 * hosting intent's subuid extra, or the id held by MyInfoFragment. Pulling down resets to the
 * first page, and pulling up fetches the next page by offset, ignoring items already present.
 * Adapter callbacks record item ids as new, saved or hidden in three lists that callers read
 * through getters. An empty result shows an empty panel, and a network failure with nothing loaded
 * shows a one-time inflated no-network view with a retry button.
 */
package cn.garrora.zq.fragment.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PersonalActivityAdapter;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.entity.Feed;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.util.NetworkUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他的动态
 * 
 */
public class MyActivityFragment extends LazyFragment {

	private ListView listView;
	private PullToRefreshListView refreshView;
	private PersonalActivityAdapter adapter;
	private List<Feed> dynamics;
	/**
	 * Page size and index set the request offset: pageIndex 2 asks for 10 items starting at offset
	 * 20.
	 */
	private final int pageSize = 10;
	private int pageIndex = 0;
	/**
	 * True once any unseen item has been added. It starts true so the first non-empty load shows
	 * no "nothing more" toast.
	 */
	private boolean hasNew = true;
	/**
	 * Starts true; cleared the first time the no-network view is inflated, so the ViewStub is
	 * inflated only once.
	 */
	private boolean networkOk = true;
	private View noNetworkView;
	private RelativeLayout emptyLayout;
	private TextView emptyText;

	private final int modeAll = 0; // 正常模式
	private final int modeMine = 1; // 自己的动态模式

	public static final int REQUEST_COMMENT = 4116;

	private String userId;

	/**
	 * Latches true the first time the fragment becomes visible and is never reset.
	 */
	private boolean visibleOnce = false;

	private List<String> newIds; //新的动态id
	private List<String> savedIds = new ArrayList<String>();; //保存起来的动态id
	private List<String> hiddenIds = new ArrayList<String>();//被隐藏的动态id
	
	/**
	 * Callback the adapter uses to report an item's state by id. Only onItemStateChanged does
	 * anything here.
	 */
	public interface ItemStateListener {
		void onItemStateChanged(String id, int state);

		void onStateCleared(String id, int state);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) { //已经可见
			visibleOnce = true;
		}
	}
	
	private ItemStateListener stateListener = new ItemStateListener() {
		@Override
		public void onStateCleared(String id, int state) {
		}

		@Override
		public void onItemStateChanged(String id, int state) {
			// State 1 marks an id as new. States 2 and 3 move an id into saved or hidden and take
			// it out of the other list, so one id is never in both. Repeated ids are not added
			// twice.
			if (state == 1) {
				if (!newIds.contains(id)) {
					newIds.add(id);
				}
			}else if(state == 2){
				if(!savedIds.contains(id)){
					savedIds.add(id);
				}
				if(hiddenIds.contains(id)){
					hiddenIds.remove(id);
				}
			}else if(state == 3){
				if(!hiddenIds.contains(id)){
					hiddenIds.add(id);
				}
				if(savedIds.contains(id)){
					savedIds.remove(id);
				}
			}
		}
	};

	@Override
	public void processHandlerMessage(Message msg) {

	}

	/**
	 * Lazy load builds the views, binds the refresh listener and starts the first fetch.
	 */
	@Override
	protected void onLazyLoad(Bundle savedInstanceState) {
		super.onLazyLoad(savedInstanceState);
		setContentView(R.layout.fragment_personal_activity);
		initViews();
		initLoad();
	}

	private void initViews() {
		emptyLayout = (RelativeLayout) findView(R.id.my_activity_empter_layout);
		emptyText = (TextView) findView(R.id.my_activity_empter_layout_text);
		// Another user's page passes that user's id as the subuid extra; without it, the id held
		// by MyInfoFragment is used.
		if (getActivity().getIntent().hasExtra("subuid")) {// 别人的主页
			userId = getActivity().getIntent().getStringExtra("subuid");
		} else {
			userId = MyInfoFragment.userId;
		}
		refreshView = (PullToRefreshListView) findView(R.id.refreshView);
		listView = refreshView.getRefreshableView();
		listView.setCacheColorHint(0);
		dynamics = new ArrayList<Feed>();
		adapter = new PersonalActivityAdapter(getActivity(), dynamics, modeAll);
		adapter.setActivityListener(stateListener);
		listView.setAdapter(adapter);
		newIds = new ArrayList<String>();
		hiddenIds = new ArrayList<String>();
	}

	private void initLoad() {
		bindRefresh();
		// setRefreshing goes through the refresh listener, so the first page is requested with
		// pageIndex 0.
		refreshView.setRefreshing();
	}

	/**
	 * 刷新动态列表.
	 */
	public void refreshList() {
		if (refreshView != null) {
			refreshView.setRefreshing();
		}
	}

	private void bindRefresh() {
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pulling down restarts from offset 0. The success handler then clears the
						// list before adding the first page.
						pageIndex = 0;
						requestDynamics(getActivity(), userId);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						requestDynamics(getActivity(), userId);
					}
				});
	}

	/**
	 * 显示没有网络的ui.
	 */
	private void showNoNetwork() {
		// Does nothing while the network is available. The first offline call inflates the stub
		// and wires the retry button, and later calls only toggle visibility, because a ViewStub
		// can be inflated once.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			if (networkOk) {
				networkOk = false;
				ViewStub viewStub = (ViewStub) findView(R.id.viewStub_no_network);
				noNetworkView = viewStub.inflate();
				noNetworkView.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
				Button refreshButton = (Button) noNetworkView
						.findViewById(R.id.refreshButton);
				refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(getContext())) {
							showToast(getResources().getString(
									R.string.no_network));
						} else {
							noNetworkView.setVisibility(View.GONE);
							refreshView.setVisibility(View.VISIBLE);
							refreshView.setRefreshing();
						}
					}
				});
			} else {
				// The view already exists here, so the list is simply hidden again behind it.
				noNetworkView.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("unused")
	private void requestDynamics(Context context, String userId) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The offset sent is pageIndex times pageSize, read when the request is built.
		params = Feed.paramsForGetMyDynamic(context, userId, String.valueOf(pageSize),
				String.valueOf(this.pageIndex * pageSize));
		fh.get("http://api.example/server/userdynamic/getmydynamic.jsp", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int error = jsonObject.getInt("error");
					if (error == 1) {
						// The list is cleared only for a first-page reply, so a pull-up reply
						// appends to what is shown.
						if (pageIndex == 0) {
							dynamics.clear();
						}
						refreshView.onRefreshComplete();
						JSONArray jsonArray = jsonObject
								.getJSONArray("myDynamic");
						// The page index advances on every successful reply, even one with no
						// items.
						pageIndex++;
						String json;
						Feed dynamic;
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.get(i).toString();
							JSONObject j = new JSONObject(json);
							dynamic = new Feed();
							dynamic = Feed.parseFeed(j);
							// Items already in the list, by Feed equality, are skipped, so
							// overlapping pages do not duplicate rows.
							if (!dynamics.contains(dynamic)) {
								hasNew = true;
								dynamics.add(dynamic);
							}
						}
						adapter.notifyDataSetChanged();
						if (dynamics.size() <= 0) {
							// With no items at all, the list is hidden and the empty panel shown
							// after 300 ms.
							getHandler().postDelayed(new Runnable() {
								public void run() {
									emptyLayout.setVisibility(View.VISIBLE);
									refreshView.setVisibility(View.GONE);
								}
							}, 300);
							// The own-feed empty text is set only when the viewed id equals the
							// logged-in user's id.
							if (UserAccount.isLoggedIn(getActivity())) {
								if (MyActivityFragment.this.userId.equals(UserAccount.getCurrent(
										getContext()).getUid())) {
									emptyText.setText(getString(R.string.mail_activity_none));
								}
							}
						} else {
							// A non-empty reply that added nothing new shows the "no more" toast.
							// hasNew is then reset so the next page is judged on its own.
							if (!hasNew) {
								showToast(R.string.mail_nomore_activity_toshow);
							}
							hasNew = false;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									adapter.notifyDataSetChanged();
								}
							}, 150);
						}
					} else {
						showToast(ErrorMessages.getErrorMessage(error));
						refreshView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					refreshView.onRefreshComplete();
			}
}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
				refreshView.onRefreshComplete();
				// The no-network view is shown only when nothing has been loaded, so a failed page
				// load keeps the existing rows.
				if (dynamics.size() <= 0) {
					showNoNetwork();
				}
			}
		});
	}

	/**
	 * 得到新的动态.
	 */
	public List<String> getNewIds() {
		return newIds;
	}

	/**
	 * 得到保存起来的动态.
	 */
	public List<String> getSavedIds() {
		// Created on demand so callers never get null.
		if (savedIds == null) {
			savedIds = new ArrayList<String>();
		}
		return savedIds;
	}

	//用户至少可见过一次
	public boolean isVisibleOnce() {
		return visibleOnce;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs whenever the result carries a commentList extra, whatever the request or result
		// code. The position extra must index an existing item in dynamics.
		if (data != null && data.hasExtra("commentList")) {
			int position = data.getExtras().getInt("position");
			int count = data.getExtras().getInt("commentcount");
			@SuppressWarnings("unchecked")
			List<AccountInfo> comments = (List<AccountInfo>) data.getExtras()
					.getSerializable("commentList");
			// The item's comments are replaced with the returned list, keeping its order.
			dynamics.get(position).getComments().clear();
			for (int i = 0; i < comments.size(); i++) {
				AccountInfo comment = (AccountInfo) comments.get(i);
				dynamics.get(position).getComments().add(i, comment);
			}
			// The comment count is increased by the returned delta and stored as text. For
			// example, a count of 3 with a delta of 2 becomes "5".
			dynamics.get(position).setCommentCount(
					String.valueOf(dynamics.get(position).getCommentCountValue()
							+ count));
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 得到被隐藏的动态.
	 */
	public List<String> getHiddenIds(){
		// The same list the state listener changes, returned without a copy.
		return hiddenIds;
	}
}
