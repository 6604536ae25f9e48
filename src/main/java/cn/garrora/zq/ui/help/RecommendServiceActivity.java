/*
 * Shows a paged, pull-to-refresh list of services looked up by the name in the "TNAME" extra,
 * sending the current coordinates with each query. A pull-down only asks the application for a new
 * location. The "BROAD_LBS_UPDATE" receiver then stores the coordinates, rebuilds the adapter over
 * the shared serviceList and calls loadServiceList. A pull-up calls loadServiceList directly for
 * the next page. SDK callbacks post their results as handler messages, and processHandlerMessage
 * is the only place that merges them into serviceList and stops the pull indicators.
 */
package cn.garrora.zq.ui.help;

import android.annotation.SuppressLint;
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
import cn.garrora.zq.sdk.api.ZQXmppSDK;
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
 * Lists services matching the "TNAME" extra, sorted around the last known position. The list is
 * loaded only after an "BROAD_LBS_UPDATE" broadcast supplies coordinates, so nothing appears until a
 * location arrives.
 */
public class RecommendServiceActivity extends CustomTitleActivity implements CollectionListener{

    /**
     * Handler message codes; for the two list messages, arg1 is 1 when the request was a pull-down
     * refresh and 0 for a load-more.
     */
    private static final int MSG_LIST_LOADED = 1;
    private static final int MSG_COLLECTION_CHANGED = 2;
    private static final int MSG_LIST_FAILED = 3;
 
    private PullToRefreshListView listView; // 列表
    private List<NearServerBean> serviceList = new ArrayList<NearServerBean>(); // 列表数据
    private double longitude; // 经度
    private double latitude; // 纬度
    private NearServerAdapter adapter;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Zero-based page sent as an offset of pageSize * pageIndex, so the third page (pageIndex 2)
     * starts at item 20.
     */
    private int pageIndex = 0; // 页码
    private int pageSize = 10; // 每页条数
    /**
     * Set by the pull callbacks and read only when loadServiceList runs; after a pull-down it
     * stays true until the location broadcast triggers the load.
     */
    private boolean refreshing = false; // 是否为刷新 （下拉刷新为：true 否则为：false）
    private LbsReceiver lbsReceiver;
    private String serviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_service);
        // setContentView comes first so the layout is already in place when the base class's
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {
        case MSG_LIST_LOADED:
            // This local shadows the field; the field is reached through this.serviceList below.
            List<NearServerBean> serviceList = (List<NearServerBean>) msg.obj;
            boolean loadedByRefresh = msg.arg1 == 1;
            // An empty page still falls through so the pull indicators are stopped; a refresh
            // reports no data at all, a load-more reports no more data.
            if (serviceList.size() == 0) {
                if (loadedByRefresh) {
                    ZQXmppLog.getInstance().i("ReleasedFragment processHandlerMessage");
                    showToast(R.string.no_data);
                }    
                else {
                    showToast(R.string.no_else_data);
                }
            }
                
            // A refresh replaces the whole list, while a load-more appends the new page after what
            // is already shown.
            if (loadedByRefresh)
                this.serviceList.clear();
            this.serviceList.addAll(serviceList);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            listView.onPullDownRefreshComplete();
            listView.onPullUpRefreshComplete();
            updateRefreshTime();
            break;
        case MSG_COLLECTION_CHANGED:
            if (adapter != null)
                adapter.notifyDataSetChanged();
            break;
        case MSG_LIST_FAILED:
            // Only a failed load-more steps back, so the next pull-up asks for the same page
            // again; a refresh already sits at page 0.
            if (msg.arg1 != 1)
                pageIndex = pageIndex - 1;
            listView.onPullDownRefreshComplete();
            listView.onPullUpRefreshComplete();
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
        setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
        setTitle(R.string.recomm_service);
        listView = (PullToRefreshListView) findViewById(R.id.serviceListView);
    
        lbsReceiver = new LbsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROAD_LBS_UPDATE");
        // Paired with the unregisterReceiver call in uninstallListeners.
        registerReceiver(lbsReceiver, intentFilter);
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        // Without the extra, serviceName stays empty and no first refresh is started.
        if (intent.hasExtra("TNAME")) {
            serviceName = intent.getStringExtra("TNAME");
            updateRefreshTime();
            ListRefreshHelper.initPullToRefresh(this, listView);
            ((ListView) listView.getRefreshableView()).setDividerHeight(YiDeviceUtils.dip2px(this, 8));
            // LbsReceiver later builds the adapter over whatever list this field holds at that
            // moment, so the list must be in place before the first location arrives.
            serviceList = new ArrayList<NearServerBean>();
            listView.doPullRefreshing(true, 0);
        }
    }

    @Override
    protected void installListeners() {
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into serviceList, the same
                // list the adapter shows.
                VcardNavigator.open(RecommendServiceActivity.this, serviceList.get(position));
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                refreshLocation(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                loadServiceList();
            }
        });

    }

    /**
     * Asks for a new position when forced or when nothing is shown yet. The list itself is
     * reloaded by LbsReceiver once "BROAD_LBS_UPDATE" arrives.
     */
    public void refreshLocation(boolean mRefreshing) {
        // A non-forced call only asks for a location while nothing is listed yet.
        if (mRefreshing || serviceList.size() < 1) {
            ZQApplication application = (ZQApplication) getApplication();
            application.requestLocation();
        }
    }

    /**
     * 加载列表
     */
    public void loadServiceList() {
        // Example: after two pull-ups pageIndex is 2; a pull-down resets it to 0, and the next
        // pull-up makes it 1 again.
        if (refreshing)
            pageIndex = 0;
        else
            pageIndex = pageIndex + 1;
        // Captured now so each callback reports the mode in effect when this request was sent,
        // even if refreshing changes before the answer comes.
        final int refreshFlag = refreshing ? 1 : 0;
        ZQXmppSDK.getInstance().getServiceListByName(true, true,serviceName, 2, longitude, latitude, pageSize, pageSize * pageIndex,
                new NearServerBean.ZQNearServerListener() {

                    @Override
                    public void onNearServer(List<NearServerBean> listDatas) {
                        // Results go to the handler instead of touching serviceList here, which
                        // leaves processHandlerMessage as the list's single writer.
                        Message msg = new Message();
                        msg.obj = listDatas;
                        msg.what = MSG_LIST_LOADED;
                        msg.arg1 = refreshFlag;
                        getHandler().sendMessage(msg);
                    }

                    @Override
                    public void onFailed() {
                        Message msg = new Message();
                        msg.what = MSG_LIST_FAILED;
                        msg.arg1 = refreshFlag;
                        getHandler().sendMessage(msg);
                    }
                });
    }

    @Override
    protected void uninstallListeners() {
        unregisterReceiver(lbsReceiver);
    }
    
    @Override
    public void onTitleBarLeftImgBtnClick(View view) {
    		super.onTitleBarLeftImgBtnClick(view);
    		this.finish();
    }
    
    private void updateRefreshTime() {
        String str = formatTime(System.currentTimeMillis());
        listView.setLastUpdatedLabel(str);
    }

    private String formatTime(long time) {
        // A zero time gives an empty label; otherwise the pattern gives two-digit month and day
        // followed by 24-hour hours and minutes.
        return 0 == time ? "" : timeFormat.format(new Date(time));
    }

    /**
     * Each matching broadcast overwrites the coordinates, builds a fresh adapter over serviceList
     * with them and starts a load. The load's mode follows the refreshing flag, so a broadcast
     * that arrives after a pull-up fetches the next page rather than page 0.
     */
    private class LbsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到更新位置消息 
            if (intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
            	ZQXmppLog.getInstance().i("LBSReceiver RecommendServiceActivity");
                LocationBean location = (LocationBean) intent.getSerializableExtra("LOCATION");
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                adapter = new NearServerAdapter(RecommendServiceActivity.this, serviceList, latitude, longitude,RecommendServiceActivity.this);
                ((ListView) listView.getRefreshableView()).setAdapter(adapter);
                loadServiceList();
            }
        }
    }
    
    @Override
    public void onCollectionChanged(int position) {
        // Any value other than "1" counts as not collected and becomes "1"; this only flips the
        // flag on the bean, and the view is refreshed through the handler.
        if(serviceList.get(position).getIscollection().equals("1"))
            serviceList.get(position).setIscollection("0");
        else 
            serviceList.get(position).setIscollection("1");
        this.getHandler().sendEmptyMessage(MSG_COLLECTION_CHANGED);
    }

}
