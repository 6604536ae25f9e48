/*
 * Shows the user's contact cards in a pull-to-refresh list, kept sorted with PinyinComparator,
 * under a header that holds a search bar and three shortcut rows. Card loads go through the SDK
 * with a listener. On success the listener sends MSG_CARDS_LOADED to the fragment handler, which
 * replaces the shared vcards list, sorts it and redraws it. A receiver registered in initViews and
 * unregistered in onDestroyView starts a refresh after authentication, or merges downloaded
 * contacts into the list. The firstLoad flag makes the first result be followed by one forced load
 * when the network is up; later resumes load without forcing.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.VcardListAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.commom.GuideConfig;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.util.PinyinComparator;
import cn.garrora.zq.ui.ChatActivity;
import cn.garrora.zq.ui.GuideFunctionActivity;
import cn.garrora.zq.ui.vcard.QueryLocalVcardActivity;
import cn.garrora.zq.ui.vcard.RecommendVCardActivity;
import cn.garrora.zq.ui.vcard.RssMessageActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.util.ListRefreshHelper;
import cn.garrora.zq.util.VcardNavigator;
import cn.garrora.zq.widget.SearchBarView;

import com.dalvitec.support.util.YiPrefsKeeper;
import com.dalvitec.support.widget.ActionSheet;
import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * [联系人列表]
 */
@SuppressLint("ValidFragment")
public class VcardFragment extends BaseFragment implements View.OnClickListener, CollectionListener, ActionSheet.ActionSheetListener {

	private View rootView;
	private PullToRefreshListView cardListView;
	private VcardListAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is cleared, appended and sorted in place, and the
	 * adapter is then notified.
	 */
	private List<VcardBean> vcards;
	private View headerView;
	private LinearLayout teamLayout;
	private LinearLayout rssLayout;
	private LinearLayout recommendLayout;
	private AuthReceiver authReceiver;
	private int loadCount;
	/**
	 * Stays true until the first MSG_CARDS_LOADED arrives while the network is up. While it is
	 * true and the device is online, onResume skips loading and a pull-down load is unforced.
	 */
	private boolean firstLoad = true;// 首次加载
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");// 刷新时间显示格式
	/**
	 * Message codes handled in processHandlerMessage: a card load result, a contacts merge, and a
	 * plain redraw.
	 */
	private static final int MSG_CARDS_LOADED = 1;
	private static final int MSG_CONTACTS_LOADED = 2;
	private static final int MSG_REFRESH = 3;
	//搜索
	private SearchBarView searchBar;

	public VcardFragment() {
		super();
	}

	public VcardFragment(Context context, ZQApplication application) {
		super(context, application);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vcard, container, false);
		// initViews must run before bindListeners, because the listeners are attached to
		// cardListView and searchBar, which initViews assigns.
		initViews();
		bindListeners();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadOnResume(); 
	}

	@Override
	public void processHandlerMessage(android.os.Message msg) {
		switch (msg.what) {
		case MSG_CARDS_LOADED:
			// A card result replaces the whole list, so contacts appended by an earlier
			// MSG_CONTACTS_LOADED are dropped until contacts are merged again.
			vcards.clear();
			List<VcardBean> cards = (List<VcardBean>) msg.obj;
			vcards.addAll(cards);
			PinyinComparator pinyinComparator = new PinyinComparator();
			Collections.sort(vcards, pinyinComparator);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// 更新刷新时间
			updateRefreshLabel();
			cardListView.onPullDownRefreshComplete();
			// After the first result one forced reload follows when online. firstLoad is cleared
			// first, so that reload's own result does not start yet another one.
			if (firstLoad && NetworkUtils.isNetworkAvailable(context)) {
				firstLoad = false;
				loadCards(true);
			}

			break;
		case MSG_CONTACTS_LOADED:
			List<VcardBean> contacts = (List<VcardBean>) msg.obj;
			// Contacts are appended to the existing cards, not swapped in; loadContacts has
			// already removed contacts that match a card.
			vcards.addAll(contacts);
			PinyinComparator comparator = new PinyinComparator();
			Collections.sort(vcards, comparator);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case MSG_REFRESH:
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Checked after every message, but the guide screen opens only once, because the shown
		// flag is written to prefs before the activity starts.
		GuideConfig guideConfig = GuideConfig.getInstance(context);
		if (!guideConfig.isVcardGuideShown()) {
			guideConfig.setVcardGuideShown(true);
			YiPrefsKeeper.write(context, guideConfig);
			Intent intent = new Intent(context, GuideFunctionActivity.class);
			intent.putExtra("GUIDE", 3);
			startActivity(intent);
		}
	}

	// 初始化视图控件
	@SuppressLint("InflateParams")
	private void initViews() {
		context.setTheme(R.style.ActionSheetStyleIOS7);
		cardListView = (PullToRefreshListView) rootView.findViewById(R.id.vcardLv);
		ListRefreshHelper.initPullToRefresh(context, cardListView);
		ListRefreshHelper.initPullToRefresh(context, (PullToRefreshBase) cardListView);
 
		updateRefreshLabel();
		headerView = LayoutInflater.from(context).inflate(R.layout.include_vcard_title, null);
		//绑定搜索
		searchBar=(SearchBarView)headerView.findViewById(R.id.serchBarView);
		searchBar.setEditHint(getString(R.string.query_local_vard));
		teamLayout = (LinearLayout) headerView.findViewById(R.id.teamLayout);
		rssLayout = (LinearLayout) headerView.findViewById(R.id.rssLayout);
		recommendLayout = (LinearLayout) headerView.findViewById(R.id.recommend_vcard_layout);
		((ListView) cardListView.getRefreshableView()).addHeaderView(headerView, null, false);
		teamLayout.setOnClickListener(this);
		rssLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		authReceiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_ON_AUTHED");
		filter.addAction("DOWNLOAD_CONTACTS");
		// Paired with unregisterReceiver in onDestroyView; the filter carries the two actions
		// handled by AuthReceiver.
		context.registerReceiver(authReceiver, filter);
		vcards = new ArrayList<VcardBean>();
		adapter = new VcardListAdapter(context, vcards, this, true);
		((ListView) cardListView.getRefreshableView()).setAdapter(adapter);
		cardListView.setScrollLoadEnabled(false);
		// When already authenticated, a refresh starts at once; otherwise the
		// NOTIFICATION_ON_AUTHED broadcast starts it later.
		if (ZQXmppSDK.getInstance().isAuthed()) {
			cardListView.doPullRefreshing(true, 0L);
		}
	}

	private void loadOnResume() {
		ZQXmppLog.getInstance().i("isFirstLoad"+ firstLoad);
		// Loads unforced on resume once the first load is done, or when offline; the first online
		// resume is left to the pull refresh.
		if (!firstLoad || !NetworkUtils.isNetworkAvailable(context)) { 
			loadCards(false);
		}
	}

	/**
	 * Fills a fresh list through getCardList, passing force through. On success the filled list
	 * goes to the handler. A failed forced load is retried unforced; if that fails too, only the
	 * refresh spinner is stopped.
	 */
	public void loadCards(final boolean force) {
		final List<VcardBean> cards = new ArrayList<VcardBean>();
		ZQXmppSDK.getInstance().getCardList(force, cards, true, new VcardBean.ZQVCardListener() {
			@Override
			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = MSG_CARDS_LOADED;
				msg.obj = cards;
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				if (force) {
					loadCards(false);
				} else {
					getHandler().post(new Runnable() {
						public void run() {
							cardListView.onPullDownRefreshComplete();
						}
					});
				}
			}
		});
	}

	public synchronized void loadContacts() {
		// On success, contacts that match a card already in vcards are removed before the list is
		// sent. On failure, whatever was filled is sent as is.
		final List<VcardBean> contacts = new ArrayList<VcardBean>();
		ZQXmppSDK.getInstance().getContacts(contacts, true, new VcardBean.ZQVCardListener() {
			@Override
			public void onSuccess() {
				unbindMatchedContacts(vcards, contacts);
				Message msg = Message.obtain();
				msg.what = MSG_CONTACTS_LOADED;
				msg.obj = contacts;
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				Message msg = Message.obtain();
				msg.what = MSG_CONTACTS_LOADED;
				msg.obj = contacts;
				getHandler().sendMessage(msg);
			}
		});
	}

	private void bindListeners() {
		((ListView) cardListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0项是列表头
				if (position != 0) {
					// The header offsets positions by one: tapping position 1 opens vcards.get(0).
					VcardNavigator.open(context, vcards.get(position - 1));
				}
			}
		});
		cardListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Choosing force: first load while authenticated gives unforced, not authenticated
				// gives unforced, and authenticated after the first load gives a forced load.
				if (firstLoad && ZQXmppSDK.getInstance().isAuthed()) {
					loadCards(false);
				} else if (!ZQXmppSDK.getInstance().isAuthed()) {
					loadCards(false);
				} else {
					loadCards(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
		searchBar.setOnSearchBarStateChnagedListener(new SearchBarView.SearchBarListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public boolean onSearch(EditText editText) {

				String text = editText.getText().toString();

				// An empty query is ignored; otherwise the text goes to QueryLocalVcardActivity as
				// "condition".
				if (!TextUtils.isEmpty(text)) {

					Intent intent = new Intent(context, QueryLocalVcardActivity.class);

					intent.putExtra("condition", text);

					startActivity(intent);
				}

				return false;
			}

			@Override
			public void onEditStart(EditText editText) {

			}

			@Override
			public void onEditEnd(EditText editText) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teamLayout:
			Intent intent = new Intent(context, ChatActivity.class);
			// The team row opens a chat with a fixed userto value.
			intent.putExtra("userto", "1000000");
			startActivity(intent);
			break;
		case R.id.rssLayout:
			startActivity(new Intent(context, RssMessageActivity.class));
			break;
		case R.id.recommend_vcard_layout:
			startActivity(new Intent(context, RecommendVCardActivity.class));
			break;
		}
	}

	// 去掉已经加入到联系人列表的名片
	public void unbindMatchedContacts(List<VcardBean> vCardBeans, List<VcardBean> contacts) {
		// For each card, every contact is scanned and the last match wins. Contacts with an empty
		// or "0" uid are matched by the card's uname against their phone; the others are matched
		// by uid. Each card removes at most one contact: it is deleted through CardManager by its
		// cid and dropped from contacts, so it is not appended to the list.
		for (VcardBean card : vCardBeans) {
			VcardBean matchCard = null;
			for (VcardBean contact : contacts) {
				if (TextUtils.isEmpty(contact.getUid()) || contact.getUid().equals("0")) {
					// 非绑定名片
					if (card.getUname().equals(contact.getPhone())) {
						matchCard = contact;
					}
				} else {
					if (card.getUid().equals(contact.getUid())) {
						matchCard = contact;

					}
				}
			}
			if (null != matchCard) {
				CardManager.getInstance().removeContact(context,matchCard.getCid()); //去掉已在名片列表的联系人
				contacts.remove(matchCard);
			}
		}

	}

	@Override
	public void onCollectionChanged(int position) {
		// Any collection change reloads the cards unforced.
		loadCards(false);
	}

	// 刷新数据时间label
	private void updateRefreshLabel() {
		// The label is the current time in month-day hour:minute form.
		String label = formatTime(System.currentTimeMillis());
		cardListView.setLastUpdatedLabel(label);
	}

	private String formatTime(long timeMillis) {
		// A time of 0 yields an empty label.
		return ((0 == timeMillis) ? "" : dateFormat.format(new Date(timeMillis)));
	}

	private class AuthReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The refresh is posted through the handler; it shows the pull spinner and fires
			// onPullDownToRefresh.
			if (intent.getAction().equals("NOTIFICATION_ON_AUTHED")) {
				getHandler().post(new Runnable() {
					public void run() {
						cardListView.doPullRefreshing(true, 0L);
					}
				});
			} else if (intent.getAction().equals("DOWNLOAD_CONTACTS")) {
				loadContacts();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the registration made in initViews, each time the view is created.
		context.unregisterReceiver(authReceiver);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Hiding the fragment ends any running refresh. Edit mode is left only when the search box
		// is empty, so a typed query is kept.
		cardListView.onPullDownRefreshComplete();

		if (TextUtils.isEmpty(searchBar.getEditText())) {

			searchBar.exitEditMode();
		}
	}
}
