/*
 * Shows one destination on a Baidu map and offers navigation to it. The destination comes from the
 * launching intent's latitude, longitude and address extras, with built-in defaults for any that
 * are missing. It is drawn as a marker with an info window showing the address. A broadcast
 * receiver moves the user's location dot on each update and keeps the last fix, which becomes the
 * start point for Baidu navigation. Tapping the info window opens an action sheet: the first
 * button starts Baidu navigation and the second hands the destination to the Gaode app.
 */
package cn.garrora.zq.ui.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.widget.ActionSheet;

import java.io.File;

public class LookMapActivity extends CustomTitleActivity implements ActionSheet.ActionSheetListener {
    /**
     * Intent extra keys read by showDestination; each one is optional, and a missing key leaves
     * its default value in place.
     */
    public static final String EXTRA_LATITUDE = "LATITUDE";
    public static final String EXTRA_LONGITUDE = "LONGTITUDE";
    public static final String EXTRA_ADDRESS = "ADDRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views are already inflated when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_position);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.me_position);
        setTitleBarLeftBtnText(getString(R.string.back));
        setTheme(R.style.ActionSheetStyleIOS7);
        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
    }

    @Override
    protected void initDatas() {
        // This receiver is unregistered in uninstallListeners, and the two calls must stay paired,
        // because unregistering a receiver that was never registered throws.
        receiver = new LookLocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROAD_LBS_UPDATE");
        registerReceiver(receiver, filter);
        // 隐藏掉缩放按钮
        mapView.showZoomControls(false);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode shows the device position as a dot without making the camera follow it, so
        // the view stays on the destination.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, false, null));
        baiduMap.setMyLocationEnabled(true);
        // The destination is placed before location is requested, so the camera targets it;
        // incoming fixes only move the location dot and never pan the map.
        showDestination();
        ((ZQApplication) getApplication()).requestLocation(ZqFeature.BAIDU_MAP);
    }

    /**
     * Last location fix from the receiver; it stays null until the first successful update, and
     * until then the Baidu navigation option does nothing.
     */
    private LocationBean locationBean;
    private BaiduMap baiduMap;
    private MyLocationConfiguration.LocationMode locationMode;
    private LookLocationReceiver receiver;
    private MapView mapView;
    private InfoWindow infoWindow;
    private Marker marker;
    /**
     * Destination coordinates and address, set by showDestination and read again when navigation
     * starts.
     */
    private double latitude;
    private double longitude;
    private String address;
    // 标记经纬度位置的图标
    private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    /**
     * Uses only location broadcasts tagged BAIDU_MAP. One with an ERROR extra only shows a toast
     * asking the user to allow location. Any other replaces locationBean and moves the location
     * dot, using the fix's radius as its accuracy.
     */
    private class LookLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
                ZqFeature type = (ZqFeature) intent.getSerializableExtra("TYPE");
                if (type == ZqFeature.BAIDU_MAP) {
                    if (!intent.hasExtra("ERROR")) {
                        locationBean = (LocationBean) intent.getSerializableExtra("LOCATION");
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(locationBean.getRadius())
                                .latitude(locationBean.getLatitude())
                                .longitude(locationBean.getLongitude())
                                .build();
                        baiduMap.setMyLocationData(locData);
                    } else {
                        showToast(R.string.open_location_permission);
                    }
                }
            }
        }
    }

    private void showDestination() {
        Intent intent = getIntent();
        // 默认位置
        latitude = 22.248898;
        longitude = 113.598789;
        address = "示例省示例市示例路1号";
        // Each extra overrides its default on its own, so an intent carrying only an address still
        // shows the default coordinates.
        if (intent.hasExtra(EXTRA_LATITUDE)) {
            latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
        }
        if (intent.hasExtra(EXTRA_LONGITUDE)) {
            longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
        }
        if (intent.hasExtra(EXTRA_ADDRESS)) {
            address = intent.getStringExtra(EXTRA_ADDRESS);
        }
        LatLng point = new LatLng(latitude, longitude);
        // Zooms to five levels below the map's maximum; for example, a maximum of 21 gives level
        // 16.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, baiduMap.getMaxZoomLevel() - 5);
        baiduMap.animateMapStatus(u);
        MarkerOptions ooA = new MarkerOptions().position(point).icon(markerIcon).zIndex(9).draggable(true);
        // 在地圖上添加Maker，并显示
        marker = (Marker) baiduMap.addOverlay(ooA);
        // The info window is a bitmap snapshot of this inflated view, so the address text must be
        // set before fromView is called.
        View view = View.inflate(this, R.layout.activity_navigation, null);
        TextView txt = (TextView) view.findViewById(R.id.mapNavTxt);
        txt.setText(address);
        // The negative offset lifts the window 30 dp above the point, so it sits over the marker
        // icon instead of covering it.
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), point, -YiDeviceUtils.dip2px(this, 30),
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        // The order of these titles fixes the indexes that onOtherButtonClick
                        // switches on: 0 is Baidu and 1 is Gaode.
                        ActionSheet.createBuilder(LookMapActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(getString(R.string.cancel))
                                .setOtherButtonTitles(getString(R.string.nav_baidu), getString(R.string.nav_gaode))
                                .setCancelableOnTouchOutside(true)
                                .setListener(LookMapActivity.this).show();
                    }
                });
        baiduMap.showInfoWindow(infoWindow);
    }

    @Override
    protected void installListeners() {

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
        // Location display is switched off before the map view is destroyed. The icon is recycled
        // last, and after that it must not be used for another marker.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        markerIcon.recycle();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                if (locationBean != null) {
                    // 我的位置坐标
                    LatLng l1 = new LatLng(locationBean.getLatitude(), locationBean.getLongitude());
                    // 要去的地点
                    LatLng l2 = new LatLng(latitude, longitude);
                    NaviParaOption para = new NaviParaOption().startPoint(l1).endPoint(l2)
                            .startName(locationBean.getAddress()).endName(address);
                    try {
                        // Opens navigation in the Baidu map app from the last fix to the
                        // destination; if that app cannot handle the request, the exception
                        // becomes a toast.
                        BaiduMapNavigation.openBaiduMapNavi(para, this);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        showToast(R.string.nav_baidu_none);
                    }
                }
                break;
            case 1:
                navigateByGaode(latitude, longitude);
                break;
            default:
                break;
        }

    }

    /**
     * 调用高德地图导航
     */
    private void navigateByGaode(double latitude, double longtitude) {
        // Transforms the destination before passing it on. It shifts the point, converts it to a
        // radius and an angle, nudges each by a small sine or cosine term, and converts back. For
        // example, longitude 113.6065 and latitude 22.006 become x = 113.6 and y = 22.0 before the
        // polar step.
        double x = longtitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double gglng = z * Math.cos(theta);
        double gglat = z * Math.sin(theta);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuilder builder = new StringBuilder();
        // The URI query is built by hand; only lat and lon vary, taken from the transformed point,
        // and every other parameter is constant text.
        builder.append("androidamap://navi?");
        // 来源
        builder.append("sourceApplication=amap");
        builder.append("&poiname=fangheng");
        builder.append("&poiid=BGVIS");
        builder.append("&lat=").append(gglat);
        builder.append("&lon=").append(gglng);
        builder.append("&dev=").append("0");
        builder.append("&style=").append("2");
        Uri uri = Uri.parse(builder.toString());
        intent.setData(uri);

        String gaodemap = "com.autonavi.minimap";
        // Pinning the package stops other apps from handling the URI. resolveActivity then returns
        // null when that app is not installed, which leads to the toast instead of an
        // ActivityNotFoundException.
        intent.setPackage(gaodemap);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 启动高德地图
            startActivity(intent);
        } else {
            showToast(R.string.nav_gaode_none);
        }
    }

    /**
     * 判断是否安装了某个应用
     */
    @SuppressLint("SdCardPath")
    private boolean isAppInstalled(String packageName) {
        // Counts an app as installed when its data directory exists under this fixed path; the
        // package manager is not consulted.
        File file = new File("/data/data/" + packageName);
        return file.exists();
    }

}
