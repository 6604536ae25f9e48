/*
 * Shows the signed-in user's groups in a pull-to-refresh list, split into a created section and a
 * joined section, each headed by a title row. A refresh calls the group-list endpoint and rebuilds
 * the shared groups list. It then writes a copy of that list to the local database on a background
 * task. If the request fails, or no reply arrives within ten seconds, it rebuilds the list from
 * the saved rows instead. A broadcast receiver registered during lazy load swaps between the
 * logged-out panel and the list, and is unregistered in onDestroy.
 */
package cn.garrora.zq.fragment.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.GroupListAdapter;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.zq.ui.LoginActivity;
import cn.garrora.zq.ui.mail.GroupDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends LazyFragment {

	/**
	 * The pull-to-refresh widget that wraps listView; calling setRefreshing on it is how every
	 * reload starts.
	 */
	private PullToRefreshListView pullRefreshList;

	/**
	 * The list the adapter shows: title beans mixed with group beans in display order. Click
	 * handling and the database snapshot both index into it.
	 */
	private List<GroupBean> groups;

	/**
	 * Title row placed before the created groups. It is built once and reused on every rebuild.
	 */
	private GroupBean myGroupsTitle;

	private GroupBean otherGroupsTitle;

	private GroupListAdapter adapter;

	private List<GroupBean> joinedGroups = new ArrayList<GroupBean>(); // 加入的球队

	private List<GroupBean> createdGroups = new ArrayList<GroupBean>(); // 建立的球队

	private GroupReceiver receiver; // 接收通知的receiver

	private RelativeLayout emptyLayout;

	private ListView listView;

	private LinearLayout parentLayout;

	private final int typeGroup = 2;

	/**
	 * Static flag that other code can set; onLazyResume reads it, starts one refresh and clears
	 * it.
	 */
	public static boolean needRefresh = false;

	private RelativeLayout logoutLayout;

	private TextView logoutText;
	
	/**
	 * True from the moment a request is sent until either callback runs. The ten-second timeout
	 * message only falls back to the database while this is still true.
	 */
	private boolean loading = false;

	/**
	 * Views and listeners exist only after this lazy load, so the receiver is registered here
	 * rather than at construction.
	 */
	@Override
	protected void onLazyLoad(Bundle savedInstanceState) {
		super.onLazyLoad(savedInstanceState);

		setContentView(R.layout.fragment_group);
		initViews();
		bindListeners();
	}

	/**
	 * Consumes needRefresh, so one request causes at most one reload on the next resume.
	 */
	@Override
	protected void onLazyResume() {
		if (needRefresh) {
			// 重新加载
			pullRefreshList.setRefreshing();
			needRefresh = false;
		}
	}

	/**
	 * 初始化控件,特别的,初始化两个群组的标题对象:GroupBean
	 */
	private void initViews() {
		pullRefreshList = (PullToRefreshListView) findView(R.id.grouplist);

		groups = new ArrayList<GroupBean>();
		// Both title beans use type 1 and differ only by titleType, 1 or 2. loadFromDb relies on
		// that titleType to find the section boundaries in saved rows.
		myGroupsTitle = new GroupBean();
		myGroupsTitle.setType(1);
		myGroupsTitle.setTitleType(1);
		otherGroupsTitle = new GroupBean();
		otherGroupsTitle.setType(1);
		otherGroupsTitle.setTitleType(2);
		adapter = new GroupListAdapter(getActivity(), groups, 1);
		listView = pullRefreshList.getRefreshableView();
		listView.setAdapter(adapter);

		parentLayout = (LinearLayout) findView(R.id.group_list_parent_layout);

		// The empty placeholder is inflated with no parent because it is only attached later, as a
		// list header, by addEmptyHeader.
		emptyLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.emptylayout_friends_list, null);

		// 初始化未登录界面
		logoutLayout = (RelativeLayout) findView(R.id.friends_list_logout_layout);
		logoutText = (TextView) findView(R.id.friends_list_logout_layout_text2);

		receiver = new GroupReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROAD_MAIL_BACK_FIRSR");
		filter.addAction("BROAD_LOGIN");
		filter.addAction("BROAD_LAYOUT");
		getContext().registerReceiver(receiver, filter);
		// A logged-out user sees the logout panel and no request is sent. A logged-in user gets an
		// immediate refresh, which reaches requestGroups through the refresh listener.
		if (!UserAccount.isLoggedIn(getContext())) {
			logoutLayout.setVisibility(View.VISIBLE);
		} else {
			pullRefreshList.setRefreshing();
		}
	}

	/**
	 * 从数据库中加载群组(球队)的信息
	 */
	@SuppressWarnings({ "unchecked" })
	private void loadFromDb() {
		// Counts rows per section by walking the saved rows, including the title beans saved with
		// them. Each count includes its own title row, so one is subtracted.
		int myCnt = 0;
		int othCnt = 0;
		FinalDb db = FinalDb.create(getContext());
		List<GroupBean> list = db.findAllByWhere(GroupBean.class, "owner=\""
				+ UserAccount.getCurrent(getActivity()).getUid() + "\"");
		// The saved rows replace the current contents in place, so the adapter keeps the same list
		// object.
		groups.clear();
		groups.addAll(list);
		if (groups == null) {
			groups = new ArrayList<GroupBean>();
		}
		boolean my = false;
		boolean oth = false;
		// The loop flips flags at each title row. Rows after title 1 count toward myCnt until
		// title 2 appears, and from then on they count toward othCnt. For [T1, a, b, T2, c], myCnt
		// is 3 and othCnt is 2, so the adapter gets 2 and 1. Rows before any title count toward
		// neither.
		for (int i = 0; i < groups.size(); i++) {
			if(groups.get(i).getTitleType() == 1){
				my = true;
			}else if(groups.get(i).getTitleType() == 2){
				oth = true;
				my = false;
			}
			if(my){
				myCnt ++;
			}
			if(oth){	
				othCnt ++;
			}
		}
		adapter.setTitleCounts(Math.max(myCnt - 1, 0), Math.max(othCnt - 1, 0));
		adapter.notifyDataSetChanged();
	}

	/** 添加事件 */
	private void bindListeners() {
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Only the pull-from-start gesture, or a programmatic setRefreshing,
						// reloads. A user with no uid gets no request.
						if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
							UserAccount account = UserAccount
									.getCurrent(getContext());
							if (null != account
									&& !TextUtils.isEmpty(account.getUid())) {
								requestGroups(getActivity(),
										account.getUid(), DeviceInfo.loginType);
								// Any empty-state header from an earlier empty result is removed
								// before reloading. addEmptyHeader adds it back if the new result
								// is empty too.
								pullRefreshList.getRefreshableView()
										.removeHeaderView(emptyLayout);
							}
						}
					}
				});
		pullRefreshList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}
				});
		pullRefreshList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
						Intent intent = new Intent(getActivity(),
								GroupDetailActivity.class);
						// One is subtracted from the click position to skip the header row the
						// ListView places ahead of the adapter rows. The bean is passed as a
						// Serializable extra.
						intent.putExtra("groupbean",
								(Serializable) groups.get(position - 1));
						startActivity(intent);
					}
				});
		logoutText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),
						LoginActivity.class));
			}
		});
	}

	/**
	 * 刷新群组列表.
	 */
	public void refreshList() {
		// Safe to call before lazy load, when the widget is still null; it then does nothing.
		if (pullRefreshList != null) {
			pullRefreshList.setRefreshing();
		}
	}

	/**
	 * 添加空数据显示的listview的头部.
	 */
	private void addEmptyHeader() {
		RelativeLayout add = (RelativeLayout) emptyLayout
				.findViewById(R.id.empty_layout_add);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) add
				.getLayoutParams();
		// The placeholder is sized to the parent layout's current size, so it fills the visible
		// area. A parent not yet laid out gives zero here.
		params.height = parentLayout.getHeight();
		params.width = parentLayout.getWidth();
		add.setLayoutParams(params);
		TextView text1 = (TextView) emptyLayout
				.findViewById(R.id.friends_list_empter_layout_text1);
		text1.setText(R.string.mail_groups_none);
		// Added as a non-selectable header, so taps on the empty message do not reach the item
		// click listener.
		pullRefreshList.getRefreshableView().addHeaderView(emptyLayout, null,
				false);
	}

	private class GroupReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The scroll-to-top action is honoured only while the fragment is visible and has
			// rows. A login hides the logout panel and reloads, and the third action shows the
			// panel again.
			if (intent.getAction().equals("BROAD_MAIL_BACK_FIRSR")
					&& isVisible()) {
				if (null != groups && groups.size() > 0) {
					pullRefreshList.getRefreshableView().setSelection(0);
				}
			} else if (intent.getAction().equals("BROAD_LOGIN")) {
				logoutLayout.setVisibility(View.GONE);
				pullRefreshList.setRefreshing();
			} else if (intent.getAction().equals("BROAD_LAYOUT")) {
				logoutLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 从服务器中获取群组列表.
	 * 
	 * @param context
	 *            上下文对象.
	 * @param uid
	 *            用户ID.
	 * @param loginType
	 *            登录类型.
	 */
	private void requestGroups(Context context, String uid, String loginType) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = GroupBean.paramsForGetGroupList(context, uid,
				loginType);
		// The delayed message is the timeout handled in processHandlerMessage. It fires whether or
		// not the request has finished, and acts only if loading is still true.
		loading = true;
		getHandler().sendEmptyMessageDelayed(2, 1000 * 10);
		fh.get("http://api.example/server/group/getmygroup.jsp", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				loading = false;
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int error = jsonObject.getInt("error");
					// An error value of 1 means success. Any other value is shown through
					// ErrorMessages.
					if (error == 1) {
						// The refresh spinner is stopped one second later, not at once.
						getHandler().postDelayed(new Runnable() {
							public void run() {
								pullRefreshList.onRefreshComplete();
							}
						}, 1000);
						JSONArray joinedGroupsJSON = jsonObject
								.getJSONArray("grouplist");
						JSONArray createdGroupsJSON = jsonObject
								.getJSONArray("mygrouplist");
						groups.clear();
						createdGroups.clear();
						joinedGroups.clear();
						// Layout is [myTitle, otherTitle] first. Created groups are inserted at
						// index 1, between the two titles, and joined groups are appended after
						// otherTitle. Each title is removed when its section is empty. For
						// example, 2 created and 0 joined gives [myTitle, c1, c2].
						groups.add(myGroupsTitle);
						groups.add(otherGroupsTitle);
						// The created list was just cleared, so the merge here only drops
						// duplicates within the server array and marks each group with state 1.
						mergeGroups(createdGroups,
								GroupBean.jsonArrayToGroupBeanList(createdGroupsJSON),1);
						if (createdGroups.size() <= 0) {
							groups.remove(0);
						} else {
							groups.addAll(1, createdGroups);
						}
						mergeGroups(joinedGroups,
								GroupBean.jsonArrayToGroupBeanList(joinedGroupsJSON),2);
						// When nothing is joined, otherTitle is the last element, whether or not
						// created groups were inserted before it.
						if (joinedGroups.size() <= 0) {
							groups.remove(groups.size() - 1);// 去掉第二个标题
						} else {
							groups.addAll(joinedGroups);
						}
						adapter.setTitleCounts(createdGroups.size(), joinedGroups.size());
						adapter.notifyDataSetChanged();
						int len = groups.size();
						// The list is empty only when both sections were empty and both titles
						// were removed. In that case the placeholder header is shown.
						if (len <= 0) {
							try {
								groups.clear();
								addEmptyHeader();
							} catch (Exception e) {
								e.printStackTrace();
								showToast(getString(R.string.mail_groups_none));
							}
						} else {
							// After a second, a fresh adapter is installed over the current groups
							// and section counts.
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// 显示列表,拆分成"我的球队"与"關注的球队"
									adapter = new GroupListAdapter(getActivity(), groups, 1);
									adapter.setTitleCounts(createdGroups.size(), joinedGroups.size());
									listView.setAdapter(adapter);
								}
							}, 1000);
						}
						// The background task works on a snapshot, so later rebuilds of groups do
						// not change what it saves. The snapshot includes the title beans, which
						// loadFromDb depends on.
						final List<GroupBean> saving = new ArrayList<GroupBean>(groups);
						YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
							public void get() {
								// 开始存库
								FinalDb db = FinalDb.create(getContext());
								List<GroupBean> list = db
										.findAllByWhere(
												GroupBean.class,
												"owner=\""
														+ UserAccount.getCurrent(getActivity()).getUid() + "\"");
								// Every earlier row for this owner is deleted first, so the table
								// holds only the latest result for that user.
								if(list != null && list.size() != 0){
									for(GroupBean b : list){										
										db.delete(b);
									}
								}
								for (GroupBean group : saving) {
									group.setOwner(UserAccount.getCurrent(getActivity()).getUid());
									db.save(group);
								}
							}
						}));
					} else {
						pullRefreshList.onRefreshComplete(); // 数据加载错误
						showToast(ErrorMessages.getErrorMessage(error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pullRefreshList.onRefreshComplete(); // json解析错误
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On network failure the spinner stops at once and the last saved list is shown.
				loading = false;
				pullRefreshList.onRefreshComplete();
				loadFromDb();
				showToast(getString(R.string.no_network));
			}
		});
	}

	/**
	 * 从伺服器获取球队后,对其进行处理.
	 * 
	 * @param gsource
	 *            :原始的队伍.
	 * @param gjson
	 *            :从伺服器中获取到的队伍.
	 * @param state
	 *            :状态为1(创建的) ;状态为2(加入的).
	 * @return ：返回处理后的group对象列表.
	 */
	private List<GroupBean> mergeGroups(List<GroupBean> gsource,
			List<GroupBean> gjson,int state) {
		// Each group not already present, judged by GroupBean equality, gets the given state and
		// is appended. The same list that was passed in is returned.
		for (GroupBean group : gjson) {
			if (!gsource.contains(group)) { // gsource中没有的群组,设置状态后添加到gsource中
				group.setGstate(state);
				gsource.add(group);
			}
		}
		return gsource;
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case 2 :
			// Timeout path: if the request is still outstanding after ten seconds, the spinner
			// stops and saved data is shown. A reply that arrives later still rebuilds the list.
			if(loading){
				pullRefreshList.onRefreshComplete();
				loadFromDb();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is null when lazy load never ran, and then there is nothing to unregister.
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
	}
}
