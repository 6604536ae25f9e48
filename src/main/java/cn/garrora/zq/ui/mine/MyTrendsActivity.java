/*
 * Shows the current user's own posted feeds in a pull-to-refresh list, or their collected feeds
 * when the launching intent carries a "collect" extra. Feeds are loaded ten at a time. initViews
 * picks the mode and adapter, and initDatas wires the refresh listener and starts a first refresh.
 * Each pull calls loadList, which requests the next page and appends only feeds that are not
 * already in dataList. The adapter reports item actions through typedItemListener into three id
 * lists, and finishWithResult returns those lists to the caller when the user leaves.
 */
package cn.garrora.zq.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.adapter.PersonalActivityAdapter;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.entity.Feed;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.publish.CommonwealBroadcastActivity;
import cn.garrora.zq.ui.publish.SendDynamicActivity;
import cn.garrora.zq.ui.publish.WhatBroadcast;
import cn.garrora.zq.ui.publish.WhatDynamicActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.VCardPopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvitec.support.util.YiLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTrendsActivity extends CustomTitleActivity {
	/**
	 * Callback the adapter uses to report an item id together with a numeric type code;
	 * typedItemListener sorts the ids into lists by that code.
	 */
	public interface TypedItemListener {
		void onItemAdded(String id, int type);
	}
	private TextView emptyText;
	private PullToRefreshScrollView refreshView;
	private ListView listView;
	private VCardPopupWindow popupMenu;
	private View.OnClickListener menuClickListener;
	private List<Feed> dataList;
	private PersonalActivityAdapter adapter;
	private RelativeLayout emptyLayout;
	private String userId;
	private Context context;
	private List<String> praiseList;
	private List<String> deleteList = new ArrayList<String>();
	/**
	 * Each request asks for pageSize items at offset pageIndex * pageSize, so after two loaded
	 * pages the next request uses offset 20.
	 */
	private final int pageSize = 10;
	private int pageIndex = 0;
	/**
	 * Set when a response adds at least one new feed, and reset after each non-empty load, so the
	 * "no more" toast appears only when a page brought nothing new.
	 */
	private boolean hasNewItems = false;
	private boolean isCollectMode = false;
	/**
	 * Static flag checked in onRestart: when set, the list reloads as the screen comes back into
	 * view, and the flag is cleared once that reload starts.
	 */
	public static boolean needRefresh = false;
	public static final int REQUEST_CODE = 4116;
	private List<String> didList = new ArrayList<String>();
	/**
	 * True until the no-network ViewStub has been inflated. A ViewStub can be inflated only once,
	 * so later calls just show the view that was already inflated.
	 */
	private boolean firstNoNetwork=true;
	private View noNetworkView;
	private final int modeDynamic = 0;
	private final int modeCollect = 1;
	private boolean pending;

	private TypedItemListener typedItemListener = new TypedItemListener() {
		@Override
		public void onItemAdded(String id, int type) {
			// Type 1 goes to praiseList, 2 to didList and 3 to deleteList; any other code is
			// ignored. Ids are appended without a duplicate check.
			switch (type) {
			case 1:
				praiseList.add(id);
				break;
			case 2:
				didList.add(id);
				break;
			case 3:
				deleteList.add(id);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mytrends);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		// Both message codes do the same thing: they end the refresh animation.
		switch (msg.what) {
		case 0:
			refreshView.onRefreshComplete();
			break;
		case 1:
			refreshView.onRefreshComplete();
			break;
		}
	}

	@Override
	protected void onRestart() {
		// setRefreshing triggers the pull-down listener, which resets paging and reloads from the
		// first page. The empty view is hidden first so it does not show during the reload.
		if (needRefresh) {
			emptyLayout.setVisibility(View.GONE);
			refreshView.setRefreshing();
			needRefresh = false;
		}
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back-key press finishes with the result intent. The method returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return false;
	}

	private void finishWithResult() {
		// Packs the hasInit flag and the three id lists into the result. Each list is cast to
		// Serializable for putExtra; all three are ArrayLists.
		Intent data = new Intent();
		data.putExtra("hasInit", true);
		data.putExtra("did", (Serializable)didList);
		data.putExtra("hasPraiseList", (Serializable)getPraiseList());
		data.putExtra("delete", (Serializable)deleteList);
		setResult(1380376,data);
		finish();
	}

	@Override
	protected void initViews() {
		context = this;
		setTitle(R.string.me_myTrends);
		setTitleBarLeftBtnText(getString(R.string.back));
		praiseList = new ArrayList<String>();
		emptyLayout = (RelativeLayout) findViewById(R.id.my_activity_empter_layout);
		// userId is later passed to loadDynamics as its area argument.
		userId = UserAccount.getCurrent(context).getUid();
		refreshView = (PullToRefreshScrollView) findViewById(R.id.my_refreshScrollView);
		listView = (ListView) findViewById(R.id.my_dynamicListView);
		dataList = new ArrayList<Feed>();
		emptyText = (TextView) findViewById(R.id.my_collect_activity_empter_layout_text);
		// The presence of the "collect" extra, not its value, selects collection mode: adapter
		// type 3, no publish button and a collection-specific empty text. Without it the adapter
		// uses type 1 and the title bar shows a publish button.
		if(getIntent().hasExtra("collect")){
			isCollectMode = true;
			setTitle(R.string.me_collection);
			hideTitleBarRightBtn();
			emptyText.setText(R.string.mail_collect_activity_none);
			adapter = new PersonalActivityAdapter(this, dataList,3);
		}else{
			adapter = new PersonalActivityAdapter(this, dataList,1);
			setTitle(R.string.mail_my_activity_release);
			setTitleBarRightBtnText(getString(R.string.publish));
			setTitleBarRightTextColor(getResources().getColor(R.color.bg_blue1));
		}
		// The adapter reports item actions through this listener, which fills the lists returned
		// in finishWithResult.
		adapter.setTrendsListener(typedItemListener);
		listView.setAdapter(adapter);
		menuClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserAccount ua = UserAccount.getCurrent(MyTrendsActivity.this);
				switch (v.getId()) {
				// On first use a one-time flag is cleared and persisted before the intro screen
				// opens with NEXT and CANCEL extras. Later uses open SendDynamicActivity directly.
				case R.id.delete_layout:
					if (ua.isFirstPublishDynamic()) {
						ua.setFirstPublishDynamic(false);						
						ua.persist(MyTrendsActivity.this);						
						Intent it = new Intent(MyTrendsActivity.this,WhatDynamicActivity.class);
						it.putExtra("NEXT", true);
						it.putExtra("CANCEL", true);
						startActivity(it);
					} else {
						startActivity(new Intent(MyTrendsActivity.this,SendDynamicActivity.class));
					}
					popupMenu.dismiss();
					break;
				case R.id.ban_layout:
					//公益广播
					if (ua.isFirstCommonwealBroadcast()) {
						ua.setFirstCommonwealBroadcast(false);
						ua.persist(MyTrendsActivity.this);
						Intent it = new Intent(MyTrendsActivity.this,WhatBroadcast.class);
						it.putExtra("CHECK", true);
						it.putExtra("CANCEL", true);
						it.putExtra("CONTINUNE", true);
						startActivity(it);
					} else {
						try {
							JSONObject object = new JSONObject(ua.getJsonInfo());
							String isCheckStr = object.getString("ischeck");
							if (isCheckStr.equals("1")) {
								startActivity(new Intent(MyTrendsActivity.this,CommonwealBroadcastActivity.class));
							}else {
								Intent it = new Intent(MyTrendsActivity.this,WhatBroadcast.class);
								it.putExtra("CHECK", true);
								it.putExtra("CANCEL", true);
								startActivity(it);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					popupMenu.dismiss();
					break;
				default:
					break;
				}
			}
		};
		// Built once here and later shown as a drop-down under the title-bar right button.
		popupMenu = new VCardPopupWindow(MyTrendsActivity.this, menuClickListener);
		popupMenu.showGroupMenu();
	}

	@Override
	protected void initDatas() {
		// The listener must be set before setRefreshing, so that the initial refresh runs
		// onPullDownToRefresh and loads page zero.
		setupRefresh();
		refreshView.setRefreshing();
		YiLog.getInstance().e("www", "1");
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		finishWithResult();
	}
	
	@Override
	public void onTitleBarRightBtnClick(View v) {
		popupMenu.showAsDropDown(v);
	}

	private void setupRefresh() {
		// BOTH enables pull-down to reload from scratch and pull-up to append the next page.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Resets paging and clears the visible list before loading, so the list is rebuilt
				// from offset 0.
				pageIndex = 0;
				dataList.clear();
				adapter.notifyDataSetChanged();
				loadList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadList();
			}

		});
	}
	
	private void loadList(){
		// The mode chosen in initViews decides which endpoint and parser are used.
		if(isCollectMode){
			loadCollections(context);
		}else{
			loadDynamics(context, userId);
		}
	}

	public void showEmptyView() {
		emptyLayout.setVisibility(View.VISIBLE);
	}

	public void displayEmptyView() {
		emptyLayout.setVisibility(View.VISIBLE);
	}

	private void loadDynamics(Context context, String area) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params = Feed.buildDynamicParams(context, area, String.valueOf(pageSize),
				String.valueOf(pageIndex * pageSize));
		fh.get("http://app.example/hs_zqserver/userdynamic/getmydynamic.jsp", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							int error = json.getInt("error");
							if (error == 1) {//success
								refreshView.onRefreshComplete();
								JSONArray jArray = json
										.getJSONArray("myDynamic");
								// The counter advances on every response with error 1, even when
								// the page is empty, so the next pull-up asks for the following
								// offset.
								pageIndex++;
								JSONObject jObj = null;
								for (int i = 0; i < jArray.length(); i++) {
									jObj = new JSONObject(jArray.get(i)
											.toString());
									Feed feed = new Feed();
									feed = Feed.parseFeed(jObj);
									// contains relies on Feed.equals; a feed equal to one already
									// listed is skipped and does not count as new.
									if (!dataList.contains(feed)) {
										dataList.add(feed);
										hasNewItems = true;
									}
								}
								adapter.notifyDataSetChanged();
								// A non-empty list hides the empty view and shows the "no more"
								// toast if this page added nothing. The adapter is notified a
								// second time 150 ms later.
								if(dataList.size() > 0){
									emptyLayout.setVisibility(View.GONE);
									if (!hasNewItems) {
										showToast(R.string.mail_nomore_activity_toshow);
									}
									hasNewItems = false;
									Handler mHnadler = new Handler();
									mHnadler.postDelayed(new Runnable() {
										@Override
										public void run() {
											adapter.notifyDataSetChanged();
										}
									}, 150);
								}else{
									emptyLayout.setVisibility(View.VISIBLE);
								}
								
							} else {
								// Any other error code is turned into a message by ErrorMessages,
								// and the refresh indicator stops.
								showToast(ErrorMessages.getErrorMessage(error));
								refreshView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							refreshView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						showToast(getString(R.string.no_network));
						refreshView.onRefreshComplete();
						// The no-network view replaces the list only when nothing is shown yet.
						// showNoNetworkView itself acts only when the device reports no
						// connection.
						if(dataList.size() <= 0){
							showNoNetworkView();
						}
					}
				});
	}
	private void showNoNetworkView() {
		// Does nothing while a connection exists, so a failure with the network up leaves only the
		// toast.
		if (!NetworkUtils.isNetworkConnected(this)) {
			if(firstNoNetwork){
				firstNoNetwork=false;
				noNetworkView=((ViewStub)findViewById(R.id.viewStub_no_network1)).inflate();
				noNetworkView.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
				Button refreshButton = ((Button)noNetworkView.findViewById(R.id.refreshButton));
				refreshButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The retry button re-checks connectivity. With a connection it swaps the
						// list back in and starts a full pull-down reload.
						if (!NetworkUtils.isNetworkConnected(MyTrendsActivity.this)) {
							showToast(getResources().getString(R.string.no_network));
						}else{
							noNetworkView.setVisibility(View.GONE);
							refreshView.setVisibility(View.VISIBLE);
							refreshView.setRefreshing();
						}
					}
				});
			}else{
				noNetworkView.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.GONE);
			}
		}
	}

	private void loadCollections(Context context){
		String path = "http://app.example/hs_zqserver/user/getcollectionlist.jsp";
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Builds the query by hand, adding sign last, after the uid, limit, offset and pversion it
		// is given.
		UserAccount ua = UserAccount.getCurrent(context);
		params.put("uid", ua.getUid());
		params.put("limit", String.valueOf(pageSize));
		params.put("offset", String.valueOf(pageIndex * pageSize));
		params.put("pversion", DeviceInfo.APK_DOWNLOAD_URL);
		params.put("sign", RequestSigner.sign(context, params, true));		

		// Same flow as loadDynamics, except that items come from "collectionlist", are parsed with
		// Feed.parseDidFeed, and the second notify waits 138 ms.
		http.get(path, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject json = new JSONObject(t.toString());
					int error = json.getInt("error");
					if (error == 1) {
						refreshView.onRefreshComplete();
						JSONArray jArray = json.getJSONArray("collectionlist");
						pageIndex ++;
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObj = new JSONObject(jArray.get(i).toString());
							Feed feed = new Feed();
							feed = Feed.parseDidFeed(jObj);
							if(!dataList.contains(feed)){
								dataList.add(feed);
								hasNewItems = true;
							}
						}
						adapter.notifyDataSetChanged();
						if(dataList.size() > 0){
							emptyLayout.setVisibility(View.GONE);
							if (!hasNewItems) {
								showToast(R.string.mail_nomore_activity_toshow);
							}
							hasNewItems = false;
							Handler mHnadler = new Handler();
							mHnadler.postDelayed(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								};
							}, 138);
						}else{
							emptyLayout.setVisibility(View.VISIBLE);
						}
						
					} else {
						showToast(ErrorMessages.getErrorMessage(error));
						refreshView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
				refreshView.onRefreshComplete();
				if(dataList.size() <= 0){
					showNoNetworkView();
				}
			}
		});
	}

	/**
	 * Returns the live list rather than a copy; finishWithResult puts this same list into the
	 * result.
	 */
	public List<String> getPraiseList() {
		return praiseList;
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only for this result code when the data carries "commentList". The feed at
		// "position" has its comments replaced by the returned list, in order, and its count
		// increased by "commentcount". position must index an existing item in dataList.
		if(resultCode == 5416 && data != null){
			if(data.hasExtra("commentList")){
				int position = data.getExtras().getInt("position");//获取在集合中的位置
				int commentcount = data.getExtras().getInt("commentcount");//获取增加的评论数
				@SuppressWarnings("unchecked")
				List<AccountInfo> lists = (List<AccountInfo>) data.getExtras().getSerializable("commentList");//获取list集合
				dataList.get(position).getComments().clear();
				for(int i = 0;i<lists.size();i++){
					AccountInfo a=lists.get(i);
					dataList.get(position).getComments().add(i,a);
				}
				dataList.get(position).setCommentCount(dataList.get(position).getCommentCountValue()+commentcount+"");//设置评论数据的总数
				adapter.notifyDataSetChanged();//通知适配器刷新
			}
		}
	}
	
	public boolean isPending() {
		return pending;
	}
}
