/*
 * Shows the user's contact cards in a pull-to-refresh list and sends one of them when it is
 * tapped. initDatas binds the adapter to the shared vcards list and starts a pull-down refresh.
 * The refresh listener calls loadCardList, whose SDK callback posts MSG_VCARD_LOADED to the
 * handler. processHandlerMessage then refills and sorts vcards and notifies the adapter. A tap
 * either forwards the intent's content to the tapped contact (retweet) or sends the tapped card as
 * a VCARD message to toUser, then closes the screen.
 */
package cn.garrora.zq.ui.vcard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.VcardListAdapter;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.sdk.util.PinyinComparator;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.util.ListRefreshHelper;

import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择联系人
 * 
 */
public class SelectVcardActivity extends CustomTitleActivity {

	/**
	 * Handler message code that carries the list filled by loadCardList's success callback to
	 * processHandlerMessage.
	 */
	private static final int MSG_VCARD_LOADED = 1;

	private PullToRefreshListView refreshList;
	/**
	 * Label shows month-day and hour-minute with no year; it is used only for the list's
	 * last-updated text.
	 */
	@SuppressLint("SimpleDateFormat") 
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	private VcardListAdapter adapter;
	/**
	 * The adapter holds this same instance, so it is refilled in place and never reassigned; click
	 * positions index straight into it.
	 */
	private List<VcardBean> vcards;
	
	/** 转发的人 */
	private String toUser;
	
	/** 转发的内容 */
	private String shareContent;
	/** 是否是订阅号 */
	private boolean isSubscribe = false;
	/** 是否是转推 */
	private boolean isRetweet = false;
	
	/**
	 * Only read when isRetweet is set and isSubscribe is not; it makes image messages go out
	 * through sendFile instead of as text.
	 */
	private boolean isPhoneWall = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist if the base class looks them
		// up during creation.
		setContentView(R.layout.fragment_vcard);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_VCARD_LOADED:
			// Clear then addAll keeps the list instance the adapter was built with, instead of
			// swapping in msg.obj.
			vcards.clear();
			@SuppressWarnings("unchecked")
			List<VcardBean> result = (List<VcardBean>) msg.obj;
			
			vcards.addAll(result);
			@SuppressWarnings("rawtypes")
			java.util.Comparator cmp = new PinyinComparator();    
	        // Sorting before notifyDataSetChanged keeps on-screen order and vcards.get(position)
	        // in onItemClick aligned.
	        java.util.Collections.sort(vcards,cmp); 
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			refreshUpdateTime();
			// Ends the pull-down indicator that doPullRefreshing or a user pull started.
			refreshList.onPullDownRefreshComplete();
			break;
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
		
	}

	@Override
	protected void initViews() {
		setTitle(R.string.select_vcard);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		
		refreshList = (PullToRefreshListView) findViewById(R.id.vcardLv);
		ListRefreshHelper.initPullToRefresh(SelectVcardActivity.this, refreshList);
		
		refreshUpdateTime();
		
	}

	@Override
	protected void initDatas() {

		if (getIntent().hasExtra("toUser")) {
			toUser = getIntent().getStringExtra("toUser");
		}
		
		vcards = new ArrayList<VcardBean>();
		adapter = new VcardListAdapter(SelectVcardActivity.this, vcards, null, true);
		((ListView) refreshList.getRefreshableView()).setAdapter(adapter);
		// Only pull-down loading is used; onPullUpToRefresh is left empty.
		refreshList.setScrollLoadEnabled(false);
		// Starts the first load, which reaches loadCardList(false) through the refresh listener.
		refreshList.doPullRefreshing(true, 0);
		
		
		// Raw message text that is parsed with ZQMessage.fromString only in the retweet branch.
		if (getIntent().hasExtra("content")) {
			shareContent = getIntent().getStringExtra("content");
		}
		
		if (getIntent().hasExtra("isSubscribe")) {
			isSubscribe = getIntent().getBooleanExtra("isSubscribe", false);
		}
		
		if (getIntent().hasExtra("isRetweet")) {
			isRetweet = getIntent().getBooleanExtra("isRetweet", false);
		}
		
		if (getIntent().hasExtra("isPhoneWall")) {
			isPhoneWall = getIntent().getBooleanExtra("isPhoneWall", false);
		}
		
	}

	@Override
	protected void installListeners() {
		((ListView) refreshList.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VcardBean vcard = vcards.get(position);
				if (isRetweet) {
					ZQMessage message = ZQMessage.fromString(shareContent);
					if (isSubscribe) {//订阅号
					
					} else {//转推

						if (isPhoneWall) {
						
							if (message.getType().equals(ZQMessage.MsgType.IMAGE)) {
								// Sizes default to 0 when the width or height param is missing or
								// empty; otherwise the string is parsed, e.g. "640" gives 640, and
								// a non-numeric value throws NumberFormatException.
								int width=0;
								int height=0;
								if (!TextUtils.isEmpty((String)message.getParams().get("width"))){
									width=Integer.valueOf((String)message.getParams().get("width"));
								}
								if (!TextUtils.isEmpty((String)message.getParams().get("height"))){
									height=Integer.valueOf((String)message.getParams().get("height"));
								}
								String path= (String)message.getParams().get("url");
								ZQXmppLog.getInstance().i("path:"+path);
								ZQXmppLog.getInstance().i("path wi:"+width);
								ZQXmppLog.getInstance().i("path hei:"+height);
								// With a url the image is sent as a file to the tapped contact and
								// a progress toast is shown; without one only an error toast is
								// shown.
								if (!TextUtils.isEmpty(path)){
									ZQXmppSDK.getInstance().setPhoenRet(true);
									ZQXmppSDK.getInstance().sendFile(
											vcard.getUid(), 
											path, width,height,
											isSubscribe);
									showToast(R.string.retweet_successing);
								}else{
									showToast(R.string.retweet_error);
								}
								
								
							}					
							
							else {
								// Non-image messages are forwarded unchanged as their serialized
								// text.
								ZQXmppSDK.getInstance().sendMessage(message.toString(), vcard.getUid(), 5000L);	
							}
							
						}else{
							ZQXmppSDK.getInstance().sendMessage(message.toString(), vcard.getUid(), 5000L);						
						}

						
					}
				} else {//分享当前卡片 
					// Body joins card id, display name and company with commas, e.g. card 12 gives
					// "12,<name>,<company>".
					String sb =vcard.getCardId()+","+vcard.displayName(SelectVcardActivity.this)+","+vcard.getCompany();
					ZQXmppLog.getInstance().i("SelectVcardActivity body:"+sb);
					ZQMessage message = new ZQMessage();
					message.setType(ZQMessage.MsgType.VCARD);
					message.setBody(sb);
					// The card owner's uid travels as a param next to the body.
					message.addParam("userid", vcard.getUid());
					
					ZQXmppSDK.getInstance().sendMessage(message.toString(), toUser, 5000L);
				}
				// Runs after every tap, whichever branch ran, so one tap both sends and closes the
				// screen.
				finish();
			}

		});
		
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				loadCardList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

			}
		});
	}

	@Override
	protected void uninstallListeners() {

	}

	public void loadCardList(final boolean isRefresh) {
		// The SDK fills a separate list that is handed over through the handler, so vcards itself
		// changes only in processHandlerMessage.
		final List<VcardBean> cardList = new ArrayList<VcardBean>();
		ZQXmppSDK.getInstance().getCardList(isRefresh, cardList, isRefresh, new VcardBean.ZQVCardListener() {

			@Override
			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = MSG_VCARD_LOADED;
				msg.obj = cardList;
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				// A failed load with isRefresh true retries once with false; a failed load with
				// false ends the indicator on the handler's thread. The pull-down listener always
				// passes false, so it never retries.
				if (isRefresh) {
					loadCardList(false);
				} else {
					getHandler().post(new Runnable() {
						public void run() {
							refreshList.onPullDownRefreshComplete();
						}
					});
				}
			}
		});
	}
	
	/**
	 * 更新列表刷新时间
	 */
	private void refreshUpdateTime() {
		String label = formatTime(System.currentTimeMillis());
		refreshList.setLastUpdatedLabel(label);
	}
	
	/**
	 * 格式化时间显示
	 */
	private String formatTime(long time) {
		// A time of 0 gives an empty label; refreshUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		}
		return dateFormat.format(new Date(time));
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

}
