/*
 * Shows a list of nearby services supplied by the caller, with NearServerAdapter built from the
 * most recent location broadcast. initViews registers LocationReceiver, and initDatas reads the
 * list and starts a pull-down refresh. That refresh asks ZQApplication for a location, and the
 * receiver then rebuilds the adapter and ends the refresh. Collection toggles coming from the
 * adapter flip a flag in the shared nearServers list and post a handler message so the list
 * redraws.
 */
package cn.garrora.zq.ui.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearServerAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.bean.NearServerBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.util.ListRefreshHelper;
import cn.garrora.zq.util.VcardNavigator;

import com.dalvitec.support.util.YiDeviceUtils;
import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the service list passed in under "RECOMMENDHELP". No adapter exists until an "BROAD_LBS_UPDATE"
 * broadcast delivers a location. Pulling to refresh requests a new location; it does not fetch new
 * data.
 */
public class RecommServiceActivity extends CustomTitleActivity 
	implements CollectionListener
{

	/**
	 * Posted by onCollectionChanged so the redraw runs through the activity's handler.
	 */
	private final static  int MSG_REFRESH_LIST = 0X02;
	
	/** 服务列表*/
	private PullToRefreshListView listView;
	private NearServerAdapter adapter;
	private LocationReceiver locationReceiver;
	private List<NearServerBean> nearServers;
	
	/**
	 * Month-day hour:minute with no year, used for the pull-to-refresh "last updated" label.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** 当前的纬度*/
	private double latitude;
	/** 当前的经度*/
	private double longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_service);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 左上角返回键
	 */
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		this.finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_LIST:
			// The adapter stays null until the first location broadcast, so toggles made before
			// then change only the data.
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
		
	}

	@Override
	protected void initViews() {
		this.setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		this.setTitle(R.string.recomm_service);
		listView = (PullToRefreshListView)findViewById(R.id.serviceListView);
		 ListRefreshHelper.initPullToRefresh(this, listView);
		((ListView)listView.getRefreshableView()).setDividerHeight(YiDeviceUtils.dip2px(this, 8));
		// Scroll loading is off, which matches the empty onPullUpToRefresh.
		listView.setScrollLoadEnabled(false);
		
		locationReceiver = new LocationReceiver();
		IntentFilter intenfilter = new IntentFilter();
		intenfilter.addAction("BROAD_LBS_UPDATE");
		// Registered here and unregistered in uninstallListeners, so these two calls must stay
		// paired.
		registerReceiver(locationReceiver, intenfilter);
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void initDatas() {
		// The extra must be an ArrayList of NearServerBean; this one list is shared by the
		// adapter, item clicks and collection toggles.
		nearServers = (ArrayList<NearServerBean>)getIntent().getSerializableExtra("RECOMMENDHELP");
		// Shows the pull-down refresh at once; it ends only in the receiver, after a location
		// broadcast with a "LOCATION" extra arrives.
		listView.doPullRefreshing(true, 0);
		
	}

	@Override
	protected void installListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only asks the application for a location. The list is rebuilt when the resulting
				// "BROAD_LBS_UPDATE" broadcast arrives.
				ZQApplication zqapp = (ZQApplication)getApplication();
				zqapp.requestLocation();	
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		((ListView)listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is used directly as an index into nearServers.
				VcardNavigator.open(RecommServiceActivity.this, nearServers.get(position));
			}
		});
		
	}

	@Override
	protected void uninstallListeners() {
		unregisterReceiver(locationReceiver);
	}
	
	@Override
	public void onCollectionChanged(int what) {
		// Toggles between "1" and "0": "1" becomes "0", and any other value becomes "1".
		if(nearServers.get(what).getIscollection().equals("1"))
			nearServers.get(what).setIscollection("0");
		else
			nearServers.get(what).setIscollection("1");
		this.getHandler().sendEmptyMessage(MSG_REFRESH_LIST);
			
	}
	
	private class LocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast without a "LOCATION" extra is ignored, so the refresh indicator keeps
			// running.
			if(action.equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")){
				ZQXmppLog.getInstance().i("LBSReceiver RecommServiceActivity");
				LocationBean location =(LocationBean) intent.getSerializableExtra("LOCATION");
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Every broadcast builds a fresh adapter with the new coordinates, replacing the
				// previous one.
				adapter = new NearServerAdapter(RecommServiceActivity.this, nearServers, latitude, longitude,RecommServiceActivity.this);
				((ListView)listView.getRefreshableView()).setAdapter(adapter);
				updateLastUpdatedLabel();
				listView.onPullDownRefreshComplete();
			}
		}
	}
	
	/**
	 * 设置最后更新的时间
	 */
	private void updateLastUpdatedLabel() {
		String lastUpdatedText = formatTime(System.currentTimeMillis());
		listView.setLastUpdatedLabel(lastUpdatedText);
	}
	
	private String formatTime(long loadTime){
		// A zero time gives an empty label; the only caller passes the current time.
		if (0 == loadTime) return "";
		return dateFormat.format(new Date(loadTime));
	}
}
