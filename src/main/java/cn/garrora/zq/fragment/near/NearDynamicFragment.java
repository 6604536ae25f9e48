/*
 * Shows a pull-to-refresh list of nearby posts, with a looping banner of featured activities in
 * the list header, filled from a paged server endpoint and from a cached copy of the last first
 * page. A pull down resets the filters and asks the application for a location. The location
 * broadcast then sets the coordinates and starts a first-page request, while a pull up moves the
 * offset on by one page. Requests run on the task pool under the fragment's lock: the background
 * step signs the shared params and fetches the JSON, then parses a first page into a new list or
 * keeps a further page in loadedPage for the result step to append. One handler runs the pull
 * actions, the five-second banner auto-scroll and the fallback that ends the refresh spinner.
 * Broadcasts and activity results change comment, collection, praise and deletion state on the
 * loaded posts in place.
 */
package cn.garrora.zq.fragment.near;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearAdViewPagerAdapter;
import cn.garrora.zq.adapter.DynamicAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.entity.Post;
import cn.garrora.zq.fragment.NearFragment;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.zq.helper.NotificationRouter;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * NearDynamicFragment
 * <p>
 * <p>
 * 附近-动态
 **/
public class NearDynamicFragment extends LazyFragment {
    /**
     * Passed as the request code when other screens are started for a result, and in
     * onActivityResult also compared as a result code when the request code is 4096.
     */
    public static final int REQUEST_DYNAMIC = 5128; // request for dynamic
    /**
     * Handler message that ends the refresh spinner. Every pull and every request posts it five
     * seconds ahead, so the spinner stops even if no result ever comes back.
     */
    private static final int MSG_STOP_REFRESH = 0x03;
    // list
    private View emptyView;
    /**
     * Text inside the empty view; update sets it to the plain tip or to the filtered-search tip.
     */
    private TextView emptyTipView;
    private CustomViewPager adViewPager;
    private LinearLayout adPointLayout;
    private RelativeLayout adLayout;
    /**
     * Rebuilt on every updateAdViews call around the new adViews list.
     */
    private NearAdViewPagerAdapter adPagerAdapter;
    /**
     * Pages of the banner pager. With two or more activities it also holds one wrap-around copy at
     * each end.
     */
    private List<View> adViews;//轮播图
    /**
     * Each entry is the JSON text of one top activity, parsed again when banner views are built.
     */
    private List<String> activityList;//热点活动列表
    private View headerView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private DynamicAdapter dynamicAdapter;
    /**
     * Rows shown by the list. A first-page parse replaces this with a new list object, which is
     * why refreshAdapter builds a new adapter afterwards.
     */
    private List<Post> dynamicList;
    private JSONObject loadedPage;//上拉加载到的一页，在主线程里并进列表
    // broadcast
    private LbsReceiver lbsReceiver;
    private PersonalActivityReceiver personalReceiver;
    // request
    private AjaxParams requestParams;
    /**
     * Last fix taken from the location broadcast; null until the first successful one.
     */
    private LocationBean location;
    /**
     * Used both as the page limit and as the offset step, so successive pages are asked for at
     * offsets 0, 30, 60 and so on.
     */
    private final int PAGE_SIZE = 30; // 显示个数
    private final int OFFSET_START = 0; // 起始偏移量
    private final int MODE_BOTH = 1;
    private final int MODE_START = 2;
    /**
     * Becomes true once the banner has advanced by itself. Only after that does setUserVisibleHint
     * restart or stop the banner timer.
     */
    private boolean autoScrolling = false;
    /**
     * Stays true until initData finishes, so setUserVisibleHint cannot start a request before the
     * views and params exist.
     */
    private boolean firstLoad = true;
    /**
     * Set by parseDynamics when a further page comes back empty, and cleared by update after it
     * rolls the offset back.
     */
    private boolean noMoreData = false;
    /**
     * Number of interlude activities in the last parsed response. update treats a list no larger
     * than this as holding no real posts.
     */
    private int interludeCount = 0;//间隔活动个数
    /**
     * Last value passed to setUserVisibleHint.
     */
    private boolean visibleToUser = false; //当前是否对用户可见
    /**
     * Message 0 is a pull down, 1 a pull up, 2 a banner tick and MSG_STOP_REFRESH the spinner
     * stop. Both pull messages come from the listener set in initRefresh.
     */
    @Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Resets paging and all filters to their defaults. No request starts here: the
                // location broadcast handled by LbsReceiver sends the first-page request once a
                // fix arrives.
                requestParams.put("offset", "0");
                requestParams.put("dtype", "-1");
                requestParams.put("isfriends", "-1");
                requestParams.put("likestr", "");
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    ((ZQApplication) getAppContext()).requestLocation(ZqFeature.NEAR_DYNAMIC);
                    // Fallback that ends the spinner if the location broadcast never leads to a
                    // result.
                    getHandler().sendEmptyMessageDelayed(MSG_STOP_REFRESH, 5000);
                } else {
                    refreshListView.onRefreshComplete();
                    showToast(R.string.no_network);
                }
                break;
            case 1:
                // Moves the offset on by one page from its current value, so "30" becomes "60".
                // update moves it back if the page fails or comes back empty.
                requestParams.put("offset", String.valueOf(Integer.valueOf(requestParams.getUrlParams().get("offset")) + PAGE_SIZE));
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    requestDynamics(true);
                } else {
                    refreshListView.onRefreshComplete();
                    showToast(R.string.no_network);
                }
                break;
            case 2:
                // Needs at least two activities, because only then do the wrap-around pages exist,
                // and the fragment must be visible.
                if (activityList != null && activityList.size() > 1 && isVisible()) {
                    // The next page can be a wrap-around copy; the page-change listener jumps to
                    // the matching real page once scrolling settles.
                    int next = adViewPager.getCurrentItem() + 1;
                    adViewPager.setCurrentItem(next);
                    autoScrolling = true;
                    // Reschedules itself, so the banner keeps advancing every five seconds until
                    // the visibility check fails or the messages are removed.
                    getHandler().sendEmptyMessageDelayed(2, 5000);
                }
                break;
            case MSG_STOP_REFRESH:
                // Clears any further pending stop messages, since several pulls or requests may
                // each have posted one.
                getHandler().removeMessages(MSG_STOP_REFRESH);
                refreshListView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    /**
     * initHeader must run before initData, because initData puts the adapter on listView and may
     * start a refresh on refreshListView.
     */
    @Override
    protected void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        // set layout
        setContentView(R.layout.fragment_near_dynamic);
        // get controls
        initHeader();
        // init data
        initData();
    }

    /**
     * Pauses or resumes the banner timer with visibility once auto-scroll has begun, and runs a
     * one-time refresh when the page becomes visible after the first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        YiLog.getInstance().i("near setUserVisibleHint");
        visibleToUser = isVisibleToUser;
        if(autoScrolling){
            if(isVisibleToUser) {
                // The old tick is removed first so only one five-second chain runs.
                getHandler().removeMessages(2);
                getHandler().sendEmptyMessageDelayed(2, 5000);
            }else{
                getHandler().removeMessages(2);
            }
        }
        // NearFragment.dynamicLoaded is a static flag shared with that class. The refresh runs
        // only while it is 0 and then sets it to 1, so it happens once until something resets the
        // flag.
        if(!firstLoad && isVisibleToUser && NearFragment.dynamicLoaded == 0){
            // Rebuilding the params drops any filters and starts again from offset 0.
            buildRequestParams();
            requestDynamics(false);
            NearFragment.dynamicLoaded = 1;
        }
    }

    /**
     * 初始化headerView
     */
    /**
     * Whether view's layout params already hold other's size (the near lists size their empty
     * view to the list on each layout).
     */
    static boolean sameSize(View view, View other) {
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view whose layout params are still null counts as a different size, so the first
        // global layout always sets params.
        return lp != null && lp.width == other.getWidth() && lp.height == other.getHeight();
    }

    /**
     * The header is a LinearLayout with the empty view above the banner. Both sit inside the list,
     * so pull-to-refresh stays usable when there are no posts.
     */
    private void initHeader() {
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_viewpager, null);
        adLayout = (RelativeLayout) headerView.findViewById(R.id.adLayout);
        adViewPager = (CustomViewPager) headerView.findViewById(R.id.adViewPager);
        adPointLayout = (LinearLayout) headerView.findViewById(R.id.adPointLayout);
        // initRefresh sets up the pull listener and mode before the inner ListView is taken from
        // the wrapper.
        refreshListView = (PullToRefreshListView) findView(R.id.refreshView);
        initRefresh();
        listView = refreshListView.getRefreshableView();
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_near_empty, null);
        emptyTipView = (TextView) emptyView.findViewById(R.id.emptyTipTextView);
        // Hidden at first; update and LbsReceiver show it when there are no posts.
        emptyView.setVisibility(View.GONE);
        // Runs on every layout pass and sizes the empty view to the full size of the list, so the
        // empty tip fills the list area.
        refreshListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // New params re-run the layout, so they are set only when the list's size changed.
                if (!sameSize(emptyView, refreshListView))
                emptyView.setLayoutParams(new LinearLayout.LayoutParams(refreshListView.getWidth(), refreshListView.getHeight()));
            }
        });
        headerLayout.addView(emptyView);
        headerLayout.addView(headerView);
        // Added as header with no data object and not selectable, so tapping the banner area does
        // not count as a list item click.
        listView.addHeaderView(headerLayout, 0, false);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The adapter starts on an empty list, which the cache parse or the first request later
        // replaces.
        dynamicList = new ArrayList<Post>();
        dynamicAdapter = new DynamicAdapter(getContext(), dynamicList, refreshListView);
        listView.setAdapter(dynamicAdapter);
        //初始化request params
        buildRequestParams();
        //注册动态状态改变广播
        personalReceiver = new PersonalActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROAD_ACTIVITY");
        // Registered on the context; onLazyDestroy unregisters both receivers.
        getContext().registerReceiver(personalReceiver, filter);
        //定位更新及回到顶部广播
        lbsReceiver = new LbsReceiver();
        IntentFilter lbsFilter = new IntentFilter();
        lbsFilter.addAction("BROAD_LBS_UPDATE");
        lbsFilter.addAction("BROAD_NEAR_BACK_FIRSR");
        getContext().registerReceiver(lbsReceiver, lbsFilter);
        //初始化数据
        loadCachedOrRefresh();
        //请求定位
        ((ZQApplication) getAppContext()).requestLocation(ZqFeature.NEAR_DYNAMIC);
        // From here on, setUserVisibleHint may start its one-time refresh.
        firstLoad = false;
    }


    /**
     * Cached JSON is parsed on the task pool, then the adapter and banner are rebuilt. With no
     * cache, an offline device gets an inflated retry screen and an online one starts a pull-down
     * refresh.
     */
    private void loadCachedOrRefresh() {
        final AppConfig appConfig = AppConfig.getInstance(getContext());
        if (!TextUtils.isEmpty(appConfig.getNearDynamicJson())) {
            YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {

                @Override
                public void get() {
                    try {
                        // Parsed as a first page (load false), so it replaces dynamicList and
                        // activityList.
                        parseDynamics(new JSONObject(appConfig.getNearDynamicJson()), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void update() {
                    refreshAdapter();
                    updateAdViews();
                }
            }));
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                refreshListView.setVisibility(View.GONE);
                // A ViewStub can be inflated only once; this branch is reached from initData,
                // which runs once per lazy load.
                final View view = ((ViewStub) findView(R.id.viewStub)).inflate();
                view.setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.refreshButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry button checks the network again and only then swaps the retry
                        // screen back for the list.
                        if(!NetworkUtils.isNetworkAvailable(getContext())){
                            showToast(getResources().getString(R.string.no_network));
                        }else{
                            view.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.VISIBLE);
                            // Starts the refresh without a user gesture; the refresh listener then
                            // posts message 0 as a pull down would.
                            refreshListView.setRefreshing();
                        }
                    }
                });
            } else {
                // Online with no cache: the refresh goes through message 0, which asks for a
                // location.
                refreshListView.setRefreshing();
            }
        }
    }

    /**
     * 当前位置相关的参数，加在下拉刷新等ajaxparams里面
     */
    private void buildRequestParams() {
        // Replaces the whole params object, so earlier filters, uid and sign are dropped.
        // Coordinates come from the first source that applies: a logged-in roaming account, then a
        // roaming guest config, then the last fix, otherwise empty strings.
        requestParams = new AjaxParams();
        UserAccount current = UserAccount.getCurrent(getActivity());
        if (current != null && current.isLogin() && current.isRoam()) {//如果是漫游，添加漫游参数
            requestParams.put("lat", current.getLatitude());
            requestParams.put("lng", current.getLongitude());
            requestParams.put("city", current.getCity());
            requestParams.put("area", current.getProvince());
        } else if (!UserAccount.isLoggedIn(getContext()) && AppConfig.getInstance(getContext()).isRoam()) {
            requestParams.put("lat", AppConfig.getInstance(getContext()).getLatitude());
            requestParams.put("lng", AppConfig.getInstance(getContext()).getLongitude());
            requestParams.put("city", AppConfig.getInstance(getContext()).getCity());
            requestParams.put("area", AppConfig.getInstance(getContext()).getProvince());
        } else if (location != null) {
            requestParams.put("lat", String.valueOf(location.getLatitude()));
            requestParams.put("lng", String.valueOf(location.getLongitude()));
            requestParams.put("area", location.getProvince());
            requestParams.put("city", location.getCity());
        } else {
            // Empty coordinates until the location broadcast fills them in.
            requestParams.put("lat", "");
            requestParams.put("lng", "");
            requestParams.put("area", "");
            requestParams.put("city", "");
        }
        // Default filter values; update compares against exactly these to pick the plain empty tip
        // rather than the search tip.
        requestParams.put("dtype", "-1");
        requestParams.put("isfriends", "-1");
        requestParams.put("likestr", "");
        // Paging starts at offset 0 with PAGE_SIZE rows per page.
        requestParams.put("limit", String.valueOf(PAGE_SIZE));
        requestParams.put("offset", String.valueOf(OFFSET_START));
        requestParams.put("pversion", DeviceInfo.loginType);
    }


    /**
     * With load false, the first page is fetched, cached and parsed into a new list; with load
     * true, the next page is fetched and appended. The background step returns the server's error
     * code, and update applies it on the list.
     */
    private void requestDynamics(final boolean load) {
        YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {
            @Override
            public Object getObject() {
                // 刷新和定位广播会让两次请求同时在任务池里跑：共用的参数和列表一次只给一个请求用
                synchronized (NearDynamicFragment.this) {
                    return requestInBackground();
                }
            }

            // Sets the uid and sign on the shared params, blocks on the HTTP call, and returns the
            // error code from the response, or -100 if the response could not be parsed.
            public Integer requestInBackground() {
                // Fallback so the spinner ends within five seconds even if this request stalls.
                getHandler().sendEmptyMessageDelayed(MSG_STOP_REFRESH, 5000);
                FinalHttp finalHttp = new FinalHttp();
                UserAccount current = UserAccount.getCurrent(getActivity());
                // Uses the account uid when logged in with a non-empty uid; otherwise falls back
                // to the tourist uid from AppConfig.
                if (UserAccount.isLoggedIn(getContext())) {
                    if (current != null && !TextUtils.isEmpty(current.getUid())) {
                        requestParams.put("uid", current.getUid());
                    } else {
                        requestParams.put("uid", AppConfig.getInstance(getContext()).getTouristUid());
                    }
                } else {
                    requestParams.put("uid", AppConfig.getInstance(getContext()).getTouristUid());
                }
                // The previous signature is removed first, so the new one is computed over the
                // current params only and does not include the old sign.
                requestParams.remove("sign");
                requestParams.put("sign", RequestSigner.sign(getContext(), requestParams, false));
                try {
                    // getSync blocks the pool thread; its response text is parsed as a JSON
                    // object.
                    JSONObject jsonObject = new JSONObject(finalHttp.getSync("http://dynamic.example/server/userdynamic/getneardynamic.jsp", requestParams).toString());
                    YiLog.getInstance().v("test", "http://dynamic.example/server/userdynamic/getneardynamic.jsp" + "?" + requestParams.getParamString());
                    int error = jsonObject.getInt("error");
                    // Only an error value of 1 counts as success; any other value is returned as
                    // it is, and update then rolls back a page offset.
                    if (error == 1) {
                        // Only first pages are cached and saved through YiPrefsKeeper;
                        // loadCachedOrRefresh parses this text as a first page on the next start.
                        if (!load) {
                            AppConfig appConfig = AppConfig.getInstance(getContext());
                            appConfig.setNearDynamicJson(jsonObject.toString());
                            YiPrefsKeeper.write(getContext(), appConfig);
                        }
                        if (load) {
                            loadedPage = jsonObject;
                        } else {
                            // Parsed here, so dynamicList is replaced while the list view still
                            // holds the old adapter; update's refreshAdapter then binds the new
                            // list.
                            parseDynamics(jsonObject, load);
                        }
                    }
                    return error;
                } catch (JSONException e) {
                    YiLog.getInstance().v("test", e.toString());
                    e.printStackTrace();
                }
                // -100 marks a body that was not valid JSON or lacked the expected keys.
                return -100;
            }

            @Override
            public <T> void update(T result) {
                int jsonObject = Integer.valueOf(result.toString());
                if (jsonObject == 1) {
                    if (load) {//列表的数据只在主线程里改，改后即通知列表
                        try {
                            parseDynamics(loadedPage, load);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Success first shows the header and hides the empty view; the block below
                    // reverses that when no real posts remain.
                    if(headerView.getVisibility() != View.VISIBLE){
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if(emptyView.getVisibility() != View.GONE){
                        emptyView.setVisibility(View.GONE);
                    }
                    // A response with no posts and two interlude activities leaves two rows; 2 <=
                    // 2, so the empty view is shown and both lists are cleared, which drops the
                    // interlude cards too.
                    if(dynamicList.size() <= interludeCount){//空时
                        if(headerView.getVisibility() != View.GONE){
                            headerView.setVisibility(View.GONE);
                        }
                        if(emptyView.getVisibility() != View.VISIBLE){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        dynamicList.clear();
                        activityList.clear();
                        // Default filters show the plain nearby tip; any filter set through
                        // onActivityResult shows the search tip.
                        if(requestParams.getUrlParams().get("dtype").equals("-1") && requestParams.getUrlParams().get("isfriends").equals("-1") &&
                                requestParams.getUrlParams().get("likestr").equals("")){
                            emptyTipView.setText(getResources().getString(R.string.near_empty_tip));
                        }else{
                            emptyTipView.setText(getResources().getString(R.string.near_search_empty_tip));
                        }
                    }
                    if (load) {
                        if(noMoreData){//无更多数据时，偏移量回滚
                            // Taking a page off the offset, for example 60 back to 30, means the
                            // next pull up asks for the same page again.
                            requestParams.put("offset", String.valueOf(Integer.valueOf(requestParams.getUrlParams().get("offset")) - PAGE_SIZE));
                            noMoreData = false;
                            showToast("没有数据了！");
                        }else {
                            // A further page was appended to the same list object, so notifying
                            // the existing adapters is enough.
                            dynamicAdapter.notifyDataSetChanged();
                            adPagerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no rows, the mode is narrowed to pull-from-start only, which turns
                        // off pull up on an empty list.
                        if (dynamicList.size() > 0) {
                            if (refreshListView.getMode() != PullToRefreshBase.Mode.BOTH) {
                                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            if (refreshListView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
                                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                        // A new adapter is needed because the first-page parse put a new list
                        // object in dynamicList; the banner is rebuilt from the new activityList.
                        refreshAdapter();
                        updateAdViews();
                    }
                } else {
                    if (load) {//加载失败时，偏移量回滚
                        requestParams.put("offset", String.valueOf(Integer.valueOf(requestParams.getUrlParams().get("offset")) - PAGE_SIZE));
                    }
                    YiLog.getInstance().v("test", jsonObject + "");
                }
                // Ends the spinner on every outcome, success or failure.
                refreshListView.onRefreshComplete();
            }

        }));
    }

    /**
     * Synchronized on the same monitor as the background block in requestDynamics. A first page
     * starts new lists; a further page appends to the current ones and skips posts whose id is
     * already present.
     */
    private synchronized void parseDynamics(JSONObject jsonObject, boolean load) throws JSONException {
        if (!load) {
            dynamicList = new ArrayList<Post>();
        }
        JSONArray neardynamicList = jsonObject.getJSONArray("neardynamic");
        // An empty further page sets noMoreData, which update turns into an offset rollback and a
        // toast.
        if(load && neardynamicList.length() <= 0){
            noMoreData = true;
        }
        for (int i = 0; i < neardynamicList.length(); i++) {
            // Each array item is turned into its own JSONObject through its string form.
            JSONObject jsonObject1 = new JSONObject(neardynamicList.get(i).toString());
            boolean flag = false;
            // Linear scan by id. On a first page it only finds duplicates earlier in the same
            // response, because the list was just replaced.
            for (Post item : dynamicList) {
                if (item.getId().equals(jsonObject1.getString("did"))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                Post post = new Post();
                post.setId(jsonObject1.getString("did"));
                post.setUid(jsonObject1.getString("uid"));
                post.setZqCardId(jsonObject1.getString("zqcardid"));
                post.setNote(jsonObject1.getString("note"));
                post.setPhoto(jsonObject1.getString("photo"));
                post.setNickname(jsonObject1.getString("nickname"));
                // ischeck "1" marks the post checked; any other value leaves it unchecked.
                if (jsonObject1.getString("ischeck").equals("1")) {
                    post.setChecked(true);
                } else {
                    post.setChecked(false);
                }
                // Counts come as strings and are parsed to ints.
                post.setPraiseNum(Integer.valueOf(jsonObject1.getString("praisenum")));
                post.setViewCount(Integer.valueOf(jsonObject1.getString("viewcount")));
                // Distance is parsed as a double and truncated, so "123.9" gives 123.
                post.setDistance((int) Double.valueOf(jsonObject1.getString("distance")).doubleValue());
                post.setContent(jsonObject1.getString("content"));
                // piclist is a comma-separated string, e.g. "x,y" gives ["x", "y"]; when it is
                // empty, no picture list is set.
                if (!TextUtils.isEmpty(jsonObject1.getString("piclist"))) {
                    List<String> piclist = new ArrayList<String>();
                    String[] split = jsonObject1.getString("piclist").split("\\,");
                    for (String id : split) {
                        piclist.add(id);
                    }
                    post.setPicList(piclist);
                }
                // ftype 1 labels the post as from a friend; any other value labels it as from
                // nearby people.
                if (Integer.valueOf(jsonObject1.getString("ftype")) == 1) {
                    post.setSource("好友");
                } else {
                    post.setSource("附近的人");
                }
                // Post type: isrecommend "1" gives 1; otherwise isradio "1" gives 2 and also reads
                // a title; otherwise 0. Interlude activities below get 3.
                if (jsonObject1.getString("isrecommend").equals("1")) {
                    post.setType(1);
                } else{
                    if (jsonObject1.getString("isradio").equals("1")) {
                        post.setType(2);
                        post.setTitle(jsonObject1.getString("title"));
                    }else{
                        post.setType(0);
                    }
                }
                post.setCommentCount(Integer.valueOf(jsonObject1.getString("commentcount")));
                List<AccountInfo> commentList = new ArrayList<AccountInfo>();
                // reviewinfo entries are separated by "|" and fields by ",". A running field count
                // assigns field 1 to note, field 2 to nickname and field 3 to photo, so "n,k,p"
                // gives note n, nickname k, photo p. Empty fields are skipped, and entries without
                // a note are dropped.
                String[] split = jsonObject1.getString("reviewinfo").split("\\|");
                for (String id : split) {
                    String[] split1 = id.split("\\,");
                    int size = 0;
                    String nickname = "";
                    String note = "";
                    String photo = "";
                    for (String string : split1) {
                        size++;
                        if (!string.equals("")) {
                            if (size % 2 == 0) {
                                nickname = string;
                            } else {
                                if (size % 3 == 0) {
                                    photo = string;
                                } else {
                                    note = string;
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(note)) {
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setNickname(nickname);
                        accountInfo.setPhoto(photo);
                        accountInfo.setNote(note);
                        commentList.add(accountInfo);
                    }
                }
                post.setCommentList(commentList);
                // ispraise "0" means not praised; any other value means praised. The flags below
                // follow the same "0" or not rule.
                if (jsonObject1.getString("ispraise").equals("0")) {
                    post.setPraised(false);
                } else {
                    post.setPraised(true);
                }
                if("0".equals(jsonObject1.getString("issign"))){
                    post.setSigned(false);
                }else{
                    post.setSigned(true);
                }
                if("0".equals(jsonObject1.getString("isvip"))){
                    post.setVip(false);
                }else{
                    post.setVip(true);
                }
                if("0".equals(jsonObject1.getString("iscollection"))){
                    post.setCollected(false);
                }else{
                    post.setCollected(true);
                }
                dynamicList.add(post);
            }
        }
        // A first page replaces the activities; a further page appends its top activities to the
        // current list.
        if (!load) {
            activityList = new ArrayList<String>();
        }
        JSONArray topactivityList = jsonObject.getJSONArray("topactivity");
        for (int i = 0; i < topactivityList.length(); i++) {
            JSONObject activity = topactivityList.getJSONObject(i);
            // Stored as JSON text and parsed again in updateAdViews.
            activityList.add(activity.toString());
        }
        JSONArray interludeactivityList = jsonObject.getJSONArray("interludeactivity");
        //活动公式
        int interludeNum = 0;
        // Spacing rule: posts per interlude activity, capped. With 30 posts and 3 activities, 30 /
        // 3 = 10, which is over 5 and becomes 4. With fewer posts than activities the result is 0,
        // and every activity is appended at the end.
        if(interludeactivityList.length() != 0){
            interludeNum = neardynamicList.length() / interludeactivityList.length();
            if(interludeNum > 5){
                interludeNum = 4;
            }
        }
        // Recorded for both page kinds; update compares the list size to it.
        interludeCount = interludeactivityList.length();
        for (int i = 0; i < interludeactivityList.length(); i++) {
            JSONObject jsonObject1 = new JSONObject(interludeactivityList.get(i).toString());
            Post post = new Post();
            // Activity posts reuse Post fields: uid carries the whole activity JSON text, nickname
            // the title, note the activity's nickname and zqCardId the owner.
            post.setUid(jsonObject1.toString());
            post.setId(jsonObject1.getString("id"));
            post.setNickname(jsonObject1.getString("title"));
            post.setContent(jsonObject1.getString("content"));
            List<String> piclist = new ArrayList<String>();
            piclist.add(jsonObject1.getString("pic"));
            post.setPicList(piclist);
            post.setActivityType(jsonObject1.getInt("atype"));
            post.setPhoto(jsonObject1.getString("photo"));
            post.setZqCardId(jsonObject1.getString("owner"));
            post.setNote(jsonObject1.getString("nickname"));
            post.setType(3);
            // Only first pages insert interlude posts; on further pages they are built and then
            // dropped.
            if(!load) {//往dynamicList里插入活动数据集合
                if(interludeNum == 0){
                    dynamicList.add(post);
                }else if((interludeNum + 1) * (i+1) <= dynamicList.size()){
                    dynamicList.add((interludeNum + 1) * (i+1), post);
                }else{
                    dynamicList.add(post);
                }
            }
        }
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        refreshListView.setScrollingWhileRefreshingEnabled(false);//不允许在刷新过程中滚动
        // Both pull directions start enabled; update later switches to pull-from-start only while
        // the list is empty.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The pull callbacks only post handler messages 0 and 1, so all refresh work runs in
        // processHandlerMessage.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHandler().sendEmptyMessage(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHandler().sendEmptyMessage(1);
            }

        });
    }


    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        // Binds a new adapter to whichever list object dynamicList holds now.
        dynamicAdapter = new DynamicAdapter(getContext(), dynamicList, refreshListView);
        listView.setAdapter(dynamicAdapter);
    }

    /**
     * 更新轮播图
     */
    private void updateAdViews() {

        // Hides the banner and collapses it to 0x0, so its height grows from zero as images load.
        adLayout.setVisibility(View.GONE);
        adLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        adViews = null;
        adViews = new ArrayList<View>();
        // get views

        if (activityList != null) {
            for (int i = 0; i < activityList.size(); i++) {
                try {
                    // Each activity is parsed again from its text; an entry that fails is logged
                    // and gets no page.
                    JSONObject activity = new JSONObject(activityList.get(i));
                    String adImgaeUrl = activity.getString("pic");
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap passes the full activity JSON text to NotificationRouter.
                            NotificationRouter.dispatch(getContext(), activity.toString());
                        }
                    });
                    // The image URL is built from the activity's pic key through OssStorage.
                    ImageLoader.getInstance().displayImage(
                            OssStorage.getInstance(getContext()).getUrl(adImgaeUrl), imageView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        int[] size = DynamicAdapter.computeImageSize(bitmap, getContext());
                                        if(size != null) {
                                            // The banner only grows: it takes the computed size of
                                            // an image only when that image is taller than the
                                            // current height, and smaller images never shrink it.
                                            // Only these real pages make the banner visible.
                                            if(size[1] > adLayout.getLayoutParams().height) {
                                                adLayout.setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
                                                if (adLayout.getVisibility() != View.VISIBLE) {
                                                    adLayout.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                    adViews.add(imageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 首尾各加一页，用于循环滚动
            if (adViews.size() > 1) {
                try {
                    // Copy of the last activity placed at index 0, so A, B, C become pages C', A,
                    // B, C, A'.
                    JSONObject activity = new JSONObject(activityList.get(activityList.size() - 1));
                    String adImgaeUrl = activity.getString("pic");
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NotificationRouter.dispatch(getContext(), activity.toString());
                        }
                    });
                    ImageLoader.getInstance().displayImage(
                            OssStorage.getInstance(getContext()).getUrl(adImgaeUrl), imageView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        int[] size = DynamicAdapter.computeImageSize(bitmap, getContext());
                                        if(size != null) {
                                            if(size[1] > adLayout.getLayoutParams().height) {
                                                // The wrap copies can enlarge the banner but do not
                                                // make it visible.
                                                adLayout.setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
                                            }
                                        }
                                    }
                                }
                            });
                    adViews.add(0, imageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Copy of the first activity appended as the last page.
                    JSONObject activity = new JSONObject(activityList.get(0));
                    String adImgaeUrl = activity.getString("pic");
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NotificationRouter.dispatch(getContext(), activity.toString());
                        }
                    });
                    ImageLoader.getInstance().displayImage(
                            OssStorage.getInstance(getContext()).getUrl(adImgaeUrl), imageView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        int[] size = DynamicAdapter.computeImageSize(bitmap, getContext());
                                        if(size != null) {
                                            if(size[1] > adLayout.getLayoutParams().height) {
                                                adLayout.setLayoutParams(new LinearLayout.LayoutParams(size[0], size[1]));
                                            }
                                        }
                                    }
                                }
                            });
                    adViews.add(imageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Dots are rebuilt from scratch for each new activity set.
            adPointLayout.removeAllViews();
            // get point
            if (activityList.size() != 1) {
                int space = (int) getResources().getDimension(R.dimen.space2);
                for (int j = 0; j < activityList.size(); j++) {
                    ImageView adPointImageView = new ImageView(getContext());
                    adPointImageView.setPadding(space, 0, space, 0);
                    adPointImageView.setImageResource(R.drawable.bg_viewpager_point);
                    if (j == 0) {
                        // The first dot starts selected, matching the pager's start at page 1.
                        adPointImageView.setSelected(true);
                    }
                    adPointLayout.addView(adPointImageView);
                }
            }
            // init viewpager
            adPagerAdapter = new NearAdViewPagerAdapter(adViews);
            // Old pages are cleared from the pager before the new adapter is set.
            adViewPager.removeAllViews();
            adViewPager.setAdapter(adPagerAdapter);
            if (adPointLayout.getChildCount() != 1) {
                // Page 1 is the first real page when wrap copies exist.
                adViewPager.setCurrentItem(1);
            }
            adViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Real pages 1 to N map to dots 0 to N-1; with three dots, page 2 selects dot
                    // 1.
                    if (position != 0 && position != adPointLayout.getChildCount() + 1) {
                        for (int k = 0; k < adPointLayout.getChildCount(); k++) {
                            if (position == k + 1) {
                                adPointLayout.getChildAt(k).setSelected(true);
                            } else {
                                adPointLayout.getChildAt(k).setSelected(false);
                            }
                        }
                    } else {
                        // Wrap pages: page 0 (the copy of the last) selects the last dot, and page
                        // N+1 (the copy of the first) selects dot 0.
                        int empty = 0;
                        if (position == 0) {
                            empty = adPointLayout.getChildCount() - 1;
                        }
                        for (int k = 0; k < adPointLayout.getChildCount(); k++) {
                            if (k == empty) {
                                adPointLayout.getChildAt(k).setSelected(true);
                            } else {
                                adPointLayout.getChildAt(k).setSelected(false);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 0 is the idle state. Once a scroll settles on a copy, the pager jumps
                    // without animation to the matching real page: with three dots, page 0 goes to
                    // 3 and page 4 goes to 1.
                    if (state == 0) {
                        if (adPointLayout.getChildCount() > 0) {
                            if (adViewPager.getCurrentItem() == 0) {
                                adViewPager.setCurrentItem(adPointLayout.getChildCount(), false);
                            } else {
                                int value = adPointLayout.getChildCount() + 1;
                                if (adViewPager.getCurrentItem() == value) {
                                    adViewPager.setCurrentItem(1, false);
                                }
                            }
                        }
                    }
                }
            });
            // The old tick is removed before a new one is scheduled, so rebuilding the banner
            // never leaves two auto-scroll chains running.
            if (activityList.size() > 0) {
                getHandler().removeMessages(2);
                getHandler().sendEmptyMessageDelayed(2, 5000);
            } else {
                adLayout.setVisibility(View.GONE);
                adLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        }
    }


    /**
     * Unregisters both receivers and removes every pending handler message, so no delayed banner
     * tick or spinner stop reaches the views after destroy.
     */
    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        if (lbsReceiver != null) {
            getContext().unregisterReceiver(lbsReceiver);
        }
        if (personalReceiver != null) {
            getContext().unregisterReceiver(personalReceiver);
        }
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Returns the shared params object itself, so a caller's changes go into the next request.
     */
    public AjaxParams getRequestParams() {
        return requestParams;
    }

    /**
     * Handles filter choices, a full reload, and comment, collection, deletion and praise changes
     * made on screens started with REQUEST_DYNAMIC or 4096.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YiLog.getInstance().i("near dynamic onActivityResult");
        if (requestCode == NearDynamicFragment.REQUEST_DYNAMIC && resultCode == 1625) {
            AjaxParams requestParams = getRequestParams();
            // Filter values from the result replace the current ones; the offset goes back to 0,
            // and the first page is requested with the new filters.
            requestParams.put("dtype", data.getExtras().getString("dtype"));
            requestParams.put("isfriends", data.getExtras().getString("isfriends"));
            requestParams.put("likestr", data.getExtras().getString("likestr"));
            requestParams.put("offset", "0");
            requestParams.put("limit", String.valueOf(PAGE_SIZE));
            requestDynamics(false);
        }
        if (requestCode == 4096 && resultCode == REQUEST_DYNAMIC) {
            // Rebuilds the params from scratch, dropping any filters, and reloads the first page.
            buildRequestParams();
            requestDynamics(false);
        }
        if(requestCode == NearDynamicFragment.REQUEST_DYNAMIC && resultCode == 5416){
            if(data.hasExtra("commentList")) {
                // position is used directly as an index into dynamicList, where interlude activity
                // rows also count.
                int position = data.getExtras().getInt("position");
                int commentcount = data.getExtras().getInt("commentcount");
                List<AccountInfo> commentList = (List<AccountInfo>) data.getExtras().getSerializable("commentList");
                dynamicList.get(position).getCommentList().clear();
                for (int i = 0; i < commentList.size(); i++) {
                    AccountInfo accountInfo = commentList.get(i);
                    dynamicList.get(position).getCommentList().add(i, accountInfo);
                }
                // commentcount is added to the stored count as a change, not set as a total.
                dynamicList.get(position).setCommentCount(dynamicList.get(position).getCommentCount() + commentcount);
                dynamicAdapter.notifyDataSetChanged();
            }
        }
        if(requestCode == NearDynamicFragment.REQUEST_DYNAMIC && resultCode == 1380376){//删除
            boolean isPraise = false;
            // The hasInit flag decides whether the praise list below is read at all.
            if(data.hasExtra("hasInit")){
                isPraise = data.getBooleanExtra("hasInit", false);
            }
            if(data.hasExtra("did")){
                List<String> dids = (List<String>) data.getSerializableExtra("did");
                for (String id : dids) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getId().equals(id)) {
                            dynamicList.get(i).setCollected(false);
                        }
                    }
                }
            }
            if(data.hasExtra("delete")){
                List<String> dids = (List<String>) data.getSerializableExtra("delete");
                // Matches are collected first and removed afterwards, so removing rows does not
                // shift indexes during the scan.
                List<Post> dynamicDeList = new ArrayList<Post>();
                for (String id : dids) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getId().equals(id)) {
                            dynamicDeList.add(dynamicList.get(i));
                        }
                    }
                }
                for (int i = 0; i < dynamicDeList.size(); i++) {
                    dynamicList.remove(dynamicDeList.get(i));
                }
            }
            if(isPraise){
                List<String> isPraiseDids = (List<String>) data.getSerializableExtra("hasPraiseList");
                for (String id : isPraiseDids) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getId().equals(id)) {
                            dynamicList.get(i).setPraised(true);
                        }
                    }
                }
            }
            // One notify covers all changes made in this branch.
            dynamicAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles location results for this page and the back-to-top request.
     */
    private class LbsReceiver extends BroadcastReceiver {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
                // Only location results asked for with the NEAR_DYNAMIC feature are handled here.
                if ((ZqFeature) intent.getSerializableExtra("TYPE") == ZqFeature.NEAR_DYNAMIC) {
                    if (!intent.hasExtra("ERROR")) {
                        location = (LocationBean) intent.getSerializableExtra("LOCATION");
                        UserAccount current = UserAccount.getCurrent(getContext());
                        // Same roaming order as buildRequestParams, but only the coordinate keys
                        // are rewritten; every other key keeps its current value.
                        if (UserAccount.isLoggedIn(getContext()) && current.isRoam()) {//如果是漫游，添加漫游参数
                            requestParams.put("lat", current.getLatitude());
                            requestParams.put("lng", current.getLongitude());
                            requestParams.put("city", current.getCity());
                            requestParams.put("area", current.getProvince());
                        } else if (!UserAccount.isLoggedIn(getContext()) && AppConfig.getInstance(getContext()).isRoam()) {
                            requestParams.put("lat", AppConfig.getInstance(getContext()).getLatitude());
                            requestParams.put("lng", AppConfig.getInstance(getContext()).getLongitude());
                            requestParams.put("city", AppConfig.getInstance(getContext()).getCity());
                            requestParams.put("area", AppConfig.getInstance(getContext()).getProvince());
                        } else {
                            requestParams.put("lat", String.valueOf(location.getLatitude()));
                            requestParams.put("lng", String.valueOf(location.getLongitude()));
                            requestParams.put("city", location.getCity());
                            requestParams.put("area", location.getProvince());
                        }
                        // This is the point where a pull down, after message 0 asked for a
                        // location, actually fetches the first page.
                        requestDynamics(false);
                    } else {
                            // A location error clears the list, shows the empty view and hides the
                            // banner.
                            showToast(getResources().getString(R.string.open_location_permission));
                            dynamicList.clear();
                            dynamicAdapter.notifyDataSetChanged();
                            if(emptyView.getVisibility() != View.VISIBLE){
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            if(headerView.getVisibility() != View.GONE){
                                headerView.setVisibility(View.GONE);
                            }
                            if (dynamicList.size() > 0) {
                                if (refreshListView.getMode() != PullToRefreshBase.Mode.BOTH) {
                                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                if (refreshListView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
                                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                            refreshListView.onRefreshComplete();
                    }
                }
            } else if (intent.getAction().equals("BROAD_NEAR_BACK_FIRSR")) {
                // Scrolls to the top only when this page is visible, shown to the user and has
                // rows.
                if (isVisible() && getUserVisibleHint() && dynamicList != null && dynamicList.size() > 0) {
                    listView.setSelection(0);
                }
            }
        }
    }

    /**
     * receives comment, collection and praise changes of dynamics
     */
    public class PersonalActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is handled on its own, so one broadcast may carry several kinds of
            // change.
            if (intent.hasExtra("commentdid")) {
                String did = intent.getStringExtra("commentdid");
                int commentcount = intent.getExtras().getInt("commentcount");
                List<AccountInfo> commentList = (List<AccountInfo>) intent.getExtras().getSerializable("commentList");
                for (int i = 0; i < dynamicList.size(); i++) {
                    if (dynamicList.get(i).getId().equals(did)) {
                        dynamicList.get(i).getCommentList().clear();
                        for (int j = 0; j < commentList.size(); j++) {
                            AccountInfo accountInfo = commentList.get(j);
                            dynamicList.get(i).getCommentList().add(j, accountInfo);
                        }
                        // As in onActivityResult, commentcount is added to the stored count.
                        dynamicList.get(i).setCommentCount(dynamicList.get(i).getCommentCount() + commentcount);
                        dynamicAdapter.notifyDataSetChanged();
                    }
                }
            }
            if (intent.hasExtra("codid")) {
                List<String> codids = (List<String>) intent.getSerializableExtra("codid");
                for (String id : codids) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getId().equals(id)) {
                            // Ids under codid mark posts collected; ids under did below mark them
                            // not collected.
                            dynamicList.get(i).setCollected(true);
                        }
                    }
                }
            }
            if (intent.hasExtra("did")) {
                List<String> dids = (List<String>) intent.getSerializableExtra("did");
                for (String id : dids) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getId().equals(id)) {
                            dynamicList.get(i).setCollected(false);
                        }
                    }
                }
            }
            if (intent.hasExtra("hasPraiseList")) {
                List<String> dids = (List<String>) intent.getSerializableExtra("hasPraiseList");
                for (String id : dids) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(i).getId().equals(id)) {
                            dynamicList.get(i).setPraised(true);
                            // Unlike the praise handling in onActivityResult, this also raises the
                            // praise count by one for each matching post.
                            dynamicList.get(i).setPraiseNum(dynamicList.get(i).getPraiseNum() + 1);
                        }
                    }
                }
            }
            // A single notify after all extras have been applied.
            dynamicAdapter.notifyDataSetChanged();
        }
    }
}
