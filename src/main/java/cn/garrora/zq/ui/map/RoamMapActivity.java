/*
 * Lets the user pick a place on a Baidu map and save it as the roaming position. A place is found
 * in one of two ways: by geocoding the typed city and keyword and then reverse-geocoding the point
 * found, or by tapping the map, which is reverse-geocoded directly. Both ways end in
 * onGetReverseGeoCodeResult, which fills the POI list, moves the single marker and shows the
 * address. Choosing a POI and pressing the title bar's right button saves its coordinates, with
 * the last result's province and city, to the logged-in account or to app config. It then
 * broadcasts START_ROAM and opens the main screen. On start the map centres on a saved roam
 * position, or requests a live fix when none is saved.
 */
package cn.garrora.zq.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PoiAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图漫游
 */
public class RoamMapActivity extends CustomTitleActivity implements OnGetGeoCoderResultListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_position);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {
    }

    @Override
    protected void initViews() {
        setTitle(R.string.placeRoaming);
        setTitleBarLeftBtnText(getString(R.string.back));
        setTitleBarRightBtnText(getString(R.string.complete));
        // The right title button's text colour comes from a selector, so it changes with the
        // button's pressed or enabled state.
        ColorStateList colors = this.getResources().getColorStateList(R.color.bt_title_right_selector);
        this.getTitleBarRightBtnText().setTextColor(colors);
        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        // 显示城市、关键字搜索
        findViewById(R.id.searchLL).setVisibility(View.VISIBLE);
        cityEdit = (EditText) findViewById(R.id.city);
        keywordEdit = (EditText) findViewById(R.id.geocodekey);
        geocodeButton = (Button) findViewById(R.id.geocode);
        // init editText
        cityEdit.setSelected(false);
        keywordEdit.setSelected(false);
        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        poiListView = (ListView) findViewById(R.id.poiListView);
    }

    @Override
    protected void initDatas() {
        // Registered here and unregistered in uninstallListeners; the two calls must stay paired.
        receiver = new RoamLocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROAD_LBS_UPDATE");
        registerReceiver(receiver, filter);
        // 隐藏掉缩放按钮
        mapView.showZoomControls(false);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, false, null));
        baiduMap.setMyLocationEnabled(true);
        // 初始化搜索模块
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        // listView adapter
        poiList = new ArrayList<PoiInfo>();
        poiAdapter = new PoiAdapter(this, poiList, R.layout.item_poi);
        poiListView.setAdapter(poiAdapter);

        // A saved roam position takes priority over a live fix: the logged-in account's position
        // comes first, then the app config's, and a location is requested only when neither is
        // set. The stored strings are the ones written by onTitleBarRightBtnClick, and
        // Double.valueOf throws on any text that is not a number.
        UserAccount account = UserAccount.getCurrent(this);
        if (UserAccount.isLoggedIn(this) && account.isRoam()) {
            double lat = Double.valueOf(account.getLatitude());
            double lng = Double.valueOf(account.getLongitude());
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(lat)
                    .longitude(lng)
                    .build();
            // The saved position is shown as the location dot, not as the search marker, and no
            // live fix is requested in this branch.
            baiduMap.setMyLocationData(locData);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
                    baiduMap.getMaxZoomLevel() - 5);
            baiduMap.animateMapStatus(u);
        } else if (AppConfig.getInstance(this).isRoam()) {
            double lat = Double.valueOf(AppConfig.getInstance(this).getLatitude());
            double lng = Double.valueOf(AppConfig.getInstance(this).getLongitude());
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(lat)
                    .longitude(lng)
                    .build();
            baiduMap.setMyLocationData(locData);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
                    baiduMap.getMaxZoomLevel() - 5);
            baiduMap.animateMapStatus(u);
        } else {
            ((ZQApplication) getApplication()).requestLocation(ZqFeature.BAIDU_MAP);
        }
    }

    private RoamLocationReceiver receiver;
    private MyLocationConfiguration.LocationMode locationMode;
    private BaiduMap baiduMap;
    private MapView mapView;
    private GeoCoder geoCoder;
    private Marker marker;
    private InfoWindow infoWindow;
    // 记录搜索poi的城市、关键字
    private EditText cityEdit;
    private EditText keywordEdit;
    private Button geocodeButton;
    protected ListView poiListView;
    protected List<PoiInfo> poiList;
    protected PoiAdapter poiAdapter;
    private String lastKeyword;
    private String lastCity;
    // 第一次定位
    boolean firstLocate = true;
    // 标记手动输入的经纬度位置
    private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    /**
     * Set when the marker overlay is first added; every later result moves that same marker
     * instead of adding another.
     */
    private boolean markerAdded = false;// 是否已经添加在地圖上
    /**
     * Province and city from the most recent successful reverse geocode; they are saved together
     * with the chosen POI's coordinates.
     */
    private String province;
    private String city;

    /**
     * Uses only location broadcasts tagged BAIDU_MAP. One with an ERROR extra only shows a toast.
     * Any other moves the location dot, and the first such update also recentres the camera.
     */
    private class RoamLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
                ZqFeature type = (ZqFeature) intent.getSerializableExtra("TYPE");
                if (type == ZqFeature.BAIDU_MAP) {
                    if (!intent.hasExtra("ERROR")) {
                        LocationBean locationBean = (LocationBean) intent.getSerializableExtra("LOCATION");
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(locationBean.getRadius())
                                .latitude(locationBean.getLatitude())
                                .longitude(locationBean.getLongitude())
                                .build();
                        baiduMap.setMyLocationData(locData);
                        if (firstLocate) {
                            firstLocate = false;
                            LatLng latlng = new LatLng(locationBean.getLatitude(), locationBean.getLongitude());
                            // newLatLng pans without changing the zoom, and firstLocate stops
                            // later fixes from pulling the view away from where the user has moved
                            // it.
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
                            baiduMap.animateMapStatus(u);
                        }
                    } else {
                        showToast(R.string.open_location_permission);
                    }
                }
            }
        }
    }

    @Override
    protected void installListeners() {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mPoi) {
                return false;
            }

            // 点击地图，更新位置
            @Override
            public void onMapClick(LatLng ll) {
                // The selection is cleared first, so the complete button refuses to save until a
                // POI from the new result is picked.
                poiAdapter.setSelectedPosition(-1);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
                // 关闭输入法
                InputMethodManager imm = (InputMethodManager) keywordEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
                // Clearing focus makes the focus listener show the POI list again.
                keywordEdit.clearFocus();
            }
        });
        geocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword sends no request, but the keyboard is still closed below.
                if (!TextUtils.isEmpty(keywordEdit.getText().toString()) && baiduMap != null) {
                    // 防止重复提交请求。
                    if (!(keywordEdit.getText().toString().equals(lastKeyword)
                            && cityEdit.getText().toString().equals(lastCity)
                            && poiListView.getVisibility() != View.GONE)) {
                        // The request is skipped only when both fields match the last submitted
                        // values and the list is showing. The focus listener hides the list while
                        // the keyword field has focus, so a click while typing always sends. For
                        // example, pressing the button twice for the same keyword and city, after
                        // the field has lost focus, sends one request.
                        geoCoder.geocode(new GeoCodeOption().city(cityEdit.getText().toString())
                                .address(keywordEdit.getText().toString()));
                    }
                }
                // 关闭输入法
                InputMethodManager imm = (InputMethodManager) keywordEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(geocodeButton.getWindowToken(), 0);
                keywordEdit.clearFocus();
                // These are recorded even when the keyword is empty or no request was sent.
                lastKeyword = keywordEdit.getText().toString();
                lastCity = cityEdit.getText().toString();
            }
        });
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the adapter tracks the selection, and onTitleBarRightBtnClick reads it back
                // from there.
                poiAdapter.setSelectedPosition(position);
            }
        });
        keywordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The POI list is hidden while the keyword field has focus and shown again when
                // focus leaves, which the duplicate-search check in the button handler relies on.
                if (hasFocus) {
                    poiListView.setVisibility(View.GONE);
                } else {
                    poiListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void uninstallListeners() {
        // Undoes the receiver registration made in initDatas.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is paused and resumed together with the activity, as the map SDK expects.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The geocoder is destroyed before the map view, and the icon is recycled last; no marker
        // may be created from it after this.
        baiduMap.setMyLocationEnabled(false);
        geoCoder.destroy();
        mapView.onDestroy();
        mapView = null;
        markerIcon.recycle();// 回收图标
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed or empty geocode ends with a toast and leaves the list, the marker and the
        // selection as they were.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未能找到结果");
            return;
        }
        // A successful geocode is turned into a reverse geocode at the point found, so typed
        // searches and map taps end in the same callback.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A result without address detail is rejected as well, because province and city are read
        // from it.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                || result.getAddressDetail() == null) {
            showToast("抱歉，未能找到结果");
            return;
        }
        province = result.getAddressDetail().province;
        city = result.getAddressDetail().city;
        // The list is refilled in place and the selection is reset, so an index chosen from an
        // earlier result can never point into the new one.
        poiList.clear();
        poiAdapter.setSelectedPosition(-1);
        // A null POI list leaves the list empty; pressing complete then only shows the
        // roam_location toast.
        if (result.getPoiList() != null) {
            poiList.addAll(result.getPoiList());
        }
        poiListView.setVisibility(View.VISIBLE);
        poiAdapter.notifyDataSetChanged();
        poiListView.setSelection(0);

        if (baiduMap != null) {
            LatLng point = result.getLocation();
            // Zooms to five levels below the maximum; for example, level 16 when the maximum is
            // 21.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, baiduMap.getMaxZoomLevel() - 5);
            baiduMap.animateMapStatus(u);
            // 如果该坐标已經存在了，則更新其位置
            MarkerOptions ooA = new MarkerOptions().position(point).icon(markerIcon).zIndex(9).draggable(true);
            if (!markerAdded) {
                markerAdded = true;
                // 在地圖上添加Maker，并显示
                marker = (Marker) baiduMap.addOverlay(ooA);
            } else {
                marker.setPosition(point);
            }
            // The info window is a snapshot of this button, so its text must be set before
            // fromView; tapping the window only hides it.
            Button button = new Button(getApplicationContext());
            button.setBackgroundResource(R.drawable.popup);
            button.setText(result.getAddress());
            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), point, -YiDeviceUtils.dip2px(this, 30),
                    new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            baiduMap.hideInfoWindow();
                        }
                    });
            baiduMap.showInfoWindow(infoWindow);
        }
    }

    @Override
    public void onTitleBarRightBtnClick(View view) {
        super.onTitleBarRightBtnClick(view);
        // Saving needs a result with at least one POI and a picked row; otherwise the only effect
        // is a toast.
        if (poiList.size() > 0 && poiAdapter != null && poiAdapter.getSelectedPosition() != -1) {
            PoiInfo poiInfo = poiList.get(poiAdapter.getSelectedPosition());
            YiLog.getInstance().i("address:" + poiInfo.address
                    + "\nlat:" + poiInfo.location.latitude
                    + "\nlong:" + poiInfo.location.longitude);
            // A logged-in account stores the position and persists it; without one, the app config
            // stores it through YiPrefsKeeper. Both paths set the roam flag that initDatas checks
            // on the next visit. Coordinates are stored as strings, so a latitude of 22.5 is saved
            // as "22.5" and parsed back with Double.valueOf.
            UserAccount account = UserAccount.getCurrent(this);
            if (account != null && account.isLogin()) {
                String json = account.getJsonInfo();
                YiLog.getInstance().i("lat:" + poiInfo.location.latitude);
                YiLog.getInstance().i("lng:" + poiInfo.location.longitude);
                YiLog.getInstance().i("city:" + city);
                account.setCity(city);
                account.setProvince(province);
                account.setLatitude(String.valueOf(poiInfo.location.latitude));
                account.setLongitude(String.valueOf(poiInfo.location.longitude));
                account.setRoam(true);
                account.persist(this);
                json = account.getJsonInfo();
                YiLog.getInstance().i(json);
                YiLog.getInstance().i("isRoam:" + account.isRoam());
            } else {
                AppConfig config = AppConfig.getInstance(this);
                config.setCity(city);
                config.setProvince(province);
                config.setLatitude(String.valueOf(poiInfo.location.latitude));
                config.setLongitude(String.valueOf(poiInfo.location.longitude));
                config.setRoam(true);
                // 保存
                YiPrefsKeeper.write(this, config);
            }
            // After saving, the START_ROAM broadcast goes out, the main screen is opened and this
            // screen finishes, in that order.
            sendBroadcast(new Intent("START_ROAM"));
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            showToast(R.string.roam_location);
        }
    }

}
