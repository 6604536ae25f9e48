/*
 * Shows a paged list of groups near the user in a pull-to-refresh list, fetched from a server by
 * coordinates. Lazy loading builds the views, registers NearReceiver, and then either shows cached
 * JSON or starts a refresh. A pull-down asks the application for a location. The resulting
 * broadcast reaches NearReceiver, which writes lat/lng into requestParams and calls requestGroups;
 * a pull-up advances the offset and calls requestGroups(true). requestParams and groupList are
 * shared between background tasks and the main thread, so buildRequestParams must run before any
 * handler message or broadcast touches them.
 */
package cn.garrora.zq.fragment.near;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.adapter.GroupListAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.fragment.NearFragment;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.zq.ui.mail.GroupDetailActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearGroupFragment extends LazyFragment {
    /**
     * Request code passed to startActivityForResult when a row is tapped.
     */
    public static final int GROUP_DETAIL_REQUEST = 0x1412;
    // Ends the pull-to-refresh animation when a request takes too long
    private static final int REFRESH_TIMEOUT_MESSAGE = 2;
    /**
     * Values 0 and 1 must match the literals that setupRefresh's listener sends to the handler.
     */
    private final int pullDownMessage = 0;
    private final int pullUpMessage = 1;
    /**
     * Sent as the "limit" parameter and used as the step by which the "offset" parameter moves per
     * page.
     */
    private final int pageSize = 20;
    private View emptyView;
    private PullToRefreshListView pullRefreshList;
    /**
     * Stays true until setupData finishes, so setUserVisibleHint cannot load before the views and
     * requestParams exist.
     */
    private boolean initialized2 = true;
    /**
     * parseGroups replaces this list with a new one on every first-page parse, so an adapter built
     * earlier keeps the old list; that is why full refreshes rebuild the adapter.
     */
    private List<GroupBean> groupList;
    private ListView listView;
    private GroupListAdapter groupAdapter;
    /**
     * Set by parseGroups when a load-more page comes back empty; update clears it after rolling
     * the offset back.
     */
    private boolean noMoreData = false;
    /**
     * Last real location from a broadcast; while it is null, buildRequestParams sends empty lat
     * and lng.
     */
    private LocationBean location;
    /**
     * Mirrors the visibility hint so the back-to-top broadcast only scrolls a page the user is
     * looking at.
     */
    private boolean userVisible = false;
    private NearReceiver receiver;
    /**
     * The "offset" entry here is the only record of the current page, stored as a string.
     */
    private AjaxParams requestParams;

    @Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {
            case pullDownMessage:
                // A pull-down resets to the first page but does not fetch directly: it requests a
                // location, and the fetch starts when NearReceiver gets BROAD_LBS_UPDATE for
                // NEAR_GROUP.
                requestParams.put("offset", "0");
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    ((ZQApplication) getAppContext())
                            .requestLocation(ZqFeature.NEAR_GROUP);
                    // If no location broadcast arrives within 5 seconds, the timeout message ends
                    // the spinner.
                    getHandler().sendEmptyMessageDelayed(REFRESH_TIMEOUT_MESSAGE, 5000);
                } else {
                    pullRefreshList.onRefreshComplete();
                    showToast(R.string.no_network);
                }
                break;
            case pullUpMessage:
                // The offset is advanced before the request, e.g. "20" becomes "40"; update moves
                // it back when the page fails or is empty.
                requestParams.put("offset", String.valueOf(Integer
                        .valueOf((String) requestParams.getUrlParams().get(
                                "offset"))
                        + pageSize));
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    requestGroups(true);
                } else {
                    pullRefreshList.onRefreshComplete();
                    showToast(R.string.no_network);
                }
                break;
            case REFRESH_TIMEOUT_MESSAGE:
                // Both the pull-down and fetchNearGroups post this timeout, so any other queued
                // copy is dropped here.
                getHandler().removeMessages(REFRESH_TIMEOUT_MESSAGE);
                pullRefreshList.onRefreshComplete();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // One-shot load on becoming visible after setup, gated by the shared
        // NearFragment.groupLoaded flag; rebuilding the params resets the offset to 0 and
        // re-chooses the coordinate source.
        if (!initialized2 && NearFragment.groupLoaded == 0) {
            buildRequestParams();
            requestGroups(false);
            NearFragment.groupLoaded = 1;
        }
    }

    @Override
    protected void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        // setupData uses listView and pullRefreshList, so initViews must run first.
        setContentView(R.layout.fragment_near_group);
        initViews();
        setupData();
    }

    private void initViews() {
        pullRefreshList = (PullToRefreshListView) findView(R.id.refreshView);
        listView = pullRefreshList.getRefreshableView();
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the empty-view header, so position 1 maps to groupList index 0.
                if (groupList.size() != 0) {
                    Intent i = new Intent(getActivity(),
                            GroupDetailActivity.class);
                    i.putExtra("groupbean", (Serializable) groupList
                            .get(position - listView.getHeaderViewsCount()));
                    i.putExtra("from", "near");
                    startActivityForResult(i, GROUP_DETAIL_REQUEST);
                }
            }
        });
        setupRefresh();

        // The empty view lives inside a list header rather than replacing the list, so the user
        // can still pull to refresh when there are no rows.
        emptyView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_near_empty, null);
        emptyView.setVisibility(View.GONE);
        pullRefreshList.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Setting layout params triggers another layout pass, so the size check
                        // keeps this from running on every pass.
                        if (!NearDynamicFragment.sameSize(emptyView, pullRefreshList))
                        emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                                pullRefreshList.getWidth(), pullRefreshList
                                .getHeight()));
                    }
                });
        LinearLayout headerView = new LinearLayout(getContext());
        headerView.addView(emptyView);
        listView.addHeaderView(headerView, 0, false);
    }

    private void setupData() {
        groupList = new ArrayList<GroupBean>();
        groupAdapter = new GroupListAdapter(getContext(), groupList, 2);
        listView.setAdapter(groupAdapter);

        // Built before the receiver is registered because location broadcasts write into
        // requestParams.
        buildRequestParams();

        receiver = new NearReceiver();
        IntentFilter filter = new IntentFilter();
        // 位置改变广播接收类型
        filter.addAction("BROAD_LBS_UPDATE");
        // 返回顶部
        filter.addAction("BROAD_NEAR_BACK_FIRSR");
        // From API 33 an export flag can be given; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }

        // The cached list shows first, and the location request then leads to a fresh fetch that
        // replaces it.
        loadCachedOrRefresh();
        ((ZQApplication) getAppContext()).requestLocation(ZqFeature.NEAR_GROUP);
        initialized2 = false;
    }

    /**
     * Takes one of three paths. With cached JSON, it parses on the task pool and rebuilds the
     * adapter. Offline with no cache, it hides the list behind a retry view. Otherwise
     * setRefreshing fires the pull-down listener.
     */
    private void loadCachedOrRefresh() {
        final AppConfig appConfig = AppConfig.getInstance(getContext());
        if (!TextUtils.isEmpty(appConfig.getNearGroupJson())) {
            YiTaskPool.getInstance().execute(new YiTaskItem(
                    new YiTaskListener() {

                        @Override
                        public void get() {

                            try {
                                // Cache parses use loadMore false, so groupList is replaced and
                                // the adapter must be rebuilt in update.
                                parseGroups(
                                        new JSONObject(appConfig
                                                .getNearGroupJson()), false);
                            } catch (JSONException e) {
                                // A corrupt cache only prints the error, and the list stays empty.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void update() {

                            groupAdapter = new GroupListAdapter(getContext(),
                                    groupList, 2);
                            listView.setAdapter(groupAdapter);
                        }
                    }));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            pullRefreshList.setVisibility(View.GONE);
            // A ViewStub can be inflated only once, and this branch runs once per lazy load.
            View view = ((ViewStub) findView(R.id.viewStub)).inflate();
            view.setVisibility(View.VISIBLE);
            Button refreshButton = (Button) view
                    .findViewById(R.id.refreshButton);
            refreshButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        showToast(getResources().getString(
                                R.string.have_connected));
                    } else {
                        view.setVisibility(View.GONE);
                        pullRefreshList.setVisibility(View.VISIBLE);
                        // setRefreshing fires onPullDownToRefresh, so retry takes the same
                        // location-then-fetch path.
                        pullRefreshList.setRefreshing();
                    }
                }
            });
        } else {
            pullRefreshList.setRefreshing();
        }
    }

    /**
     * Discards the old params, including uid and sign. Coordinates come from the first source that
     * applies: a logged-in user's virtual location, a guest's virtual location from AppConfig, or
     * the last real location (empty strings if none yet). limit and offset are always reset.
     */
    private void buildRequestParams() {
        requestParams = new AjaxParams();
        final UserAccount account = UserAccount.getCurrent(getActivity());
        // 登陆用户开启了虚拟位置
        if (null != account && account.isLogin() && account.isRoam()) {
            requestParams.put("lat", account.getLatitude());
            requestParams.put("lng", account.getLongitude());
        } else if (!UserAccount.isLoggedIn(getContext())
                && AppConfig.getInstance(getContext()).isRoam()) {
            // 游客开启了虚拟位置
            requestParams.put("lat", AppConfig.getInstance(getContext())
                    .getLatitude());
            requestParams.put("lng", AppConfig.getInstance(getContext())
                    .getLongitude());
        } else {
            // 真实位置
            if (location != null) {
                requestParams
                        .put("lat", String.valueOf(location.getLatitude()));
                requestParams.put("lng",
                        String.valueOf(location.getLongitude()));
            } else {
                requestParams.put("lat", "");
                requestParams.put("lng", "");
            }
        }
        requestParams.put("limit", String.valueOf(pageSize));
        requestParams.put("offset", "0");
        // pversion is copied from DeviceInfo.loginType as is.
        requestParams.put("pversion", DeviceInfo.loginType);
    }

    private void requestGroups(final boolean loadMore) {
        YiTaskPool.getInstance().execute(
                new YiTaskItem(new YiTaskObjectListener() {

                    @Override
                    public Object getObject() {
                        // 刷新和定位广播会让两次请求同时在任务池里跑：共用的参数和列表一次只给一个请求用
                        synchronized (NearGroupFragment.this) {
                            // parseGroups is synchronized on the same fragment monitor, and the
                            // re-entry from this thread is allowed.
                            return fetchNearGroups();
                        }
                    }

                    public Integer fetchNearGroups() {
                        // Each fetch posts its own 5-second fallback for ending the spinner.
                        getHandler().sendEmptyMessageDelayed(REFRESH_TIMEOUT_MESSAGE, 5000);
                        FinalHttp http = new FinalHttp();
                        final UserAccount account = UserAccount
                                .getCurrent(getActivity());
                        // A logged-in user with an empty uid keeps whatever uid the params already
                        // held; guests always send the tourist uid.
                        if (UserAccount.isLoggedIn(getContext())) {
                            if (account != null
                                    && !TextUtils.isEmpty(account.getUid())) {
                                requestParams.put("uid", account.getUid());
                            }
                        } else {
                            requestParams.put("uid", AppConfig.getInstance(
                                    getContext()).getTouristUid());
                        }
                        // 生成签名
                        requestParams.remove("sign");
                        requestParams.put("sign", RequestSigner.sign(
                                getContext(), requestParams, false));
                        int error;
                        try {
                            // getSync blocks this pool thread until the response arrives.
                            JSONObject resultObj = new JSONObject(http
                                    .getSync("http://api.example/server/group/neargroup.jsp",
                                            requestParams).toString());
                            YiLog.getInstance().v(
                                    "test",
                                    "http://api.example/server/group/neargroup.jsp" + "?"
                                            + requestParams.getParamString());
                            // Only error == 1 is treated as success. Only successful first pages
                            // are cached and persisted, so a cold start shows the latest first
                            // page.
                            error = resultObj.getInt("error");
                            if (error == 1) {
                                if (!loadMore) {
                                    AppConfig appConfig = AppConfig
                                            .getInstance(getContext());
                                    appConfig.setNearGroupJson(resultObj
                                            .toString());
                                    YiPrefsKeeper.write(getContext(),
                                            appConfig);
                                }
                                parseGroups(resultObj, loadMore);
                            }
                        } catch (JSONException e) {
                            YiLog.getInstance().v("test", e.toString());
                            e.printStackTrace();
                            // -100 marks a local JSON failure; update treats every value other
                            // than 1 as failure.
                            error = -100;
                        }
                        return error;
                    }

                    @Override
                    public <T> void update(T result) {
                        // result is the boxed error code returned by fetchNearGroups.
                        if (Integer.valueOf(result.toString()).intValue() == 1) {
                            if (loadMore) {
                                if (noMoreData) {
                                    // An empty extra page rolls the offset back one step, e.g.
                                    // "40" to "20", so the next pull-up asks for the same page
                                    // again.
                                    requestParams.put("offset",
                                            String.valueOf(Integer
                                                    .valueOf(
                                                            (String) requestParams
                                                                    .getUrlParams()
                                                                    .get(
                                                                            "offset"))
                                                    - pageSize));
                                    noMoreData = false;
                                    showToast("没有数据了！");
                                } else {
                                    groupAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // After a full refresh, pull-up is offered only when there are
                                // rows to page beyond.
                                if (groupList.size() > 0) {
                                    if (pullRefreshList.getMode() != Mode.BOTH) {
                                        pullRefreshList.setMode(Mode.BOTH);
                                    }
                                } else {
                                    if (pullRefreshList.getMode() != Mode.PULL_FROM_START) {
                                        pullRefreshList
                                                .setMode(Mode.PULL_FROM_START);
                                    }
                                }
                                // A new adapter is needed because parseGroups replaced groupList
                                // on this first-page load.
                                groupAdapter = new GroupListAdapter(
                                        getContext(), groupList, 2);
                                listView.setAdapter(groupAdapter);
                            }
                            // Hiding and then conditionally showing leaves the empty view visible
                            // exactly when the list is empty.
                            if (emptyView.getVisibility() != View.GONE) {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (groupList.size() <= 0
                                    && emptyView.getVisibility() != View.VISIBLE) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (loadMore) {
                                // Undoes the advance made in pullUpMessage; a failed first page
                                // leaves the offset at 0.
                                requestParams
                                        .put("offset",
                                                String.valueOf(Integer
                                                        .valueOf((String) requestParams
                                                                .getUrlParams()
                                                                .get("offset"))
                                                        - pageSize));
                            }
                        }
                        // Runs on success and failure alike, so the spinner always stops when a
                        // response is handled.
                        pullRefreshList.onRefreshComplete();
                    }
                }));
    }

    /**
     * A first page builds a fresh list; load-more appends to it. New rows are deduplicated by
     * string id with a linear scan: with ids 5 and 7 already present, a page of 7 and 9 adds only
     * 9.
     */
    private synchronized void parseGroups(JSONObject o, boolean loadMore)
            throws JSONException {
        boolean flag;
        if (!loadMore) {
            groupList = new ArrayList<GroupBean>();
        }
        JSONArray moreGroup = o.getJSONArray("grouplist");
        if (loadMore) {
            // Only a truly empty page sets noMoreData; a page made up entirely of duplicates does
            // not.
            if (moreGroup.length() <= 0) {
                noMoreData = true;
            }
        }
        for (int i = 0; i < moreGroup.length(); i++) {
            flag = false;
            // Each array element is copied into its own JSONObject through its string form.
            JSONObject group = new JSONObject(moreGroup.get(i).toString());
            Iterator<GroupBean> n = groupList.iterator();
            while (n.hasNext()) {
                GroupBean group2 = n.next();
                if (group2.getGroupId().equals(group.getString("id"))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                GroupBean gb = new GroupBean();
                gb.setId(group.getInt("id"));
                // The same "id" is stored both as an int and as a string; the string form is what
                // deduplication and onActivityResult match on.
                gb.setGroupId(group.getString("id"));
                gb.setFaceurl(group.getString("grouppic"));
                gb.setName(group.getString("groupname"));
                gb.setBrief(group.getString("descscription"));
                gb.setHxgroupid(group.getString("hxgroupid"));
                gb.setNumber(group.getString("affiliations_count"));
                // Distance arrives as a string and is truncated to whole units: "153.8" becomes
                // 153.
                gb.setDistance(Double.valueOf(group.getString("distance"))
                        .intValue());
                gb.setGstate(group.getInt("gstate"));
                groupList.add(gb);
            }
        }
    }

    private void setupRefresh() {
        // Disables list scrolling while a refresh is running.
        pullRefreshList.setScrollingWhileRefreshingEnabled(false);
        pullRefreshList.setMode(Mode.BOTH);
        pullRefreshList
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Message 0 is pullDownMessage in processHandlerMessage.
                        getHandler().sendEmptyMessage(0);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Message 1 is pullUpMessage in processHandlerMessage.
                        getHandler().sendEmptyMessage(1);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A full refetch happens only when the request code is 4096 and the result code equals
        // GROUP_DETAIL_REQUEST.
        if (requestCode == 4096
                && resultCode == GROUP_DETAIL_REQUEST) {
            buildRequestParams();
            requestGroups(false);
        }
        switch (resultCode) {
            // Result code 37 has two forms. With a "bean" extra, entries with a matching group id
            // are replaced. Otherwise, entries matching the "groupid" extra are removed. data must
            // be non-null here.
            case 37:
                if (data.hasExtra("bean")) {
                    GroupBean group = (GroupBean) data.getSerializableExtra("bean");
                    for (int position = 0; position < groupList.size(); position++) {
                        if (groupList.get(position).getGroupId().equals(group.getGroupId())) {
                            // Removing and re-adding at the same index keeps the replaced group in
                            // its place.
                            groupList.remove(position);
                            groupList.add(position, group);
                        }
                    }
                    groupAdapter.notifyDataSetChanged();
                } else {
                    String groupId = data.getStringExtra("groupid");
                    for (int position = 0; position < groupList.size(); position++) {
                        if (groupList.get(position).getGroupId().equals(groupId)) {
                            groupList.remove(position);
                        }
                    }
                    groupAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        if (receiver != null) {
            // Pairs with the registration in setupData; receiver is null if the lazy load never
            // ran.
            getContext().unregisterReceiver(receiver);
        }
    }

    private class NearReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
                ZqFeature type = (ZqFeature) intent
                        .getSerializableExtra("TYPE");
                // Only location results requested for NEAR_GROUP are handled, so other features'
                // broadcasts are ignored.
                if (type == ZqFeature.NEAR_GROUP) {
                    // An ERROR extra marks a failed fix. On success, only lat and lng are
                    // rewritten, using the same priority as buildRequestParams; the offset keeps
                    // whatever the pull-down set.
                    if (!intent.hasExtra("ERROR")) {
                        location = (LocationBean) intent
                                .getSerializableExtra("LOCATION");
                        UserAccount account = UserAccount
                                .getCurrent(getContext());
                        if (UserAccount.isLoggedIn(getContext())
                                && account.isRoam()) {
                            // 登陆用户开启了虚拟位置
                            requestParams.put("lat", account.getLatitude());
                            requestParams.put("lng", account.getLongitude());
                        } else if (!UserAccount.isLoggedIn(getContext())
                                && AppConfig.getInstance(getContext())
                                .isRoam()) {
                            // 游客开启了虚拟位置
                            requestParams
                                    .put("lat", AppConfig.getInstance(
                                            getContext()).getLatitude());
                            requestParams
                                    .put("lng", AppConfig.getInstance(
                                            getContext()).getLongitude());
                        } else {
                            // 真实位置
                            requestParams.put("lat",
                                    String.valueOf(location.getLatitude()));
                            requestParams.put("lng",
                                    String.valueOf(location.getLongitude()));
                        }
                        // Fetches the first page with the coordinates just written.
                        requestGroups(false);
                    } else {
                        // On a location failure, it shows the permission hint, empties the list,
                        // shows the empty view and stops the spinner.
                        showToast(getResources().getString(
                                R.string.open_location_permission));
                        groupList.clear();
                        groupAdapter.notifyDataSetChanged();
                        if (emptyView.getVisibility() != View.VISIBLE) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The list was just cleared, so this always leaves pull-down as the only
                        // mode.
                        if (groupList.size() > 0) {
                            if (pullRefreshList.getMode() != Mode.BOTH) {
                                pullRefreshList.setMode(Mode.BOTH);
                            }
                        } else {
                            if (pullRefreshList.getMode() != Mode.PULL_FROM_START) {
                                pullRefreshList
                                        .setMode(Mode.PULL_FROM_START);
                            }
                        }
                        pullRefreshList.onRefreshComplete();
                    }
                }
            } else if (intent.getAction().equals(
                    "BROAD_NEAR_BACK_FIRSR")) {
                // Scrolls to the top only when the page is shown, selected and has rows.
                if (isVisible() && userVisible && groupList != null && groupList.size() > 0) {
                    listView.setSelection(0);
                }
            }
        }
    }
}
