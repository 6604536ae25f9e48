/*
 * Shows a map with the device location and a list of nearby points of interest, as an abstract
 * base for other screens. Setup registers a receiver for location broadcasts and asks the
 * application for a location. The first fix centers the map and starts a reverse geocode, unless
 * the intent carries the close-location extra. Map taps also start reverse geocodes. Every result
 * lands in onGetReverseGeoCodeResult, which refills the shared poiList behind poiAdapter and moves
 * one marker and an address popup to the result point. The firstLocate flag links the receiver and
 * that handler.
 */
package cn.garrora.zq.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PoiAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.LocationBean;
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
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.widget.CheckSwitchButton;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchMapActivity extends CustomTitleActivity implements OnGetGeoCoderResultListener {
	/**
	 * Only presence is checked. When set, the first fix neither centers the map nor geocodes, and
	 * the first reverse-geocode result (from a tap) draws no marker and moves no camera.
	 */
	public static final String	EXTRA_CLOSE_LOC		= "CLOSE_LOC";
	/**
	 * Only presence is checked. It shows the fix-address switch row; without it the row is gone
	 * and every result refreshes the list.
	 */
	public static final String	EXTRA_OPEN_CHECKBOX	= "OPEN_CHECKBOX";

	protected BaiduMap			baiduMap;
	protected ListView			poiListView;
	protected GeoCoder			geoCoder;
	/**
	 * Backing list handed to poiAdapter. It is cleared and refilled in place, so the adapter keeps
	 * seeing the same list object.
	 */
	protected List<PoiInfo>		poiList;
	protected InfoWindow		infoWindow;
	protected PoiAdapter		poiAdapter;

	/**
	 * Makes sure the marker overlay is added once; later results only move the existing marker.
	 */
	private boolean				markerAdded			= false;

	/**
	 * 当前地图定位模式
	 */
	private MyLocationConfiguration.LocationMode	locationMode;

	/**
	 * Shared by every marker build and recycled in onDestroy, after which it must not be used
	 * again.
	 */
	private BitmapDescriptor	markerIcon			= BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

	/**
	 * 地图控件
	 */
	private MapView				mapView;

	/**
	 * When its row is visible, the checked state decides whether a result refreshes the list or
	 * hides it.
	 */
	public CheckSwitchButton	fixAddressSwitch;

	private Marker				marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_position);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	/**
	 * 第一次定位
	 */
	boolean	firstLocate	= true;

	@Override
	protected void initViews() {
		setTitle(R.string.me_position);
		setTitleBarLeftBtnText(getString(R.string.back));
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		poiListView = (ListView) findViewById(R.id.poiListView);
		fixAddressSwitch = (CheckSwitchButton) findViewById(R.id.isFixAddressButton);
		if (getIntent().hasExtra(EXTRA_OPEN_CHECKBOX)) {
			findViewById(R.id.checkBoxRelative).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.checkBoxRelative).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initDatas() {
		// 注册 LBS 广播
		lbsReceiver = new LbsUpdateReceiver();
		// The action string must match the one onReceive compares against; the receiver is removed
		// again in uninstallListeners.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROAD_LBS_UPDATE");
		registerReceiver(lbsReceiver, filter);

		// 地图初始化
		mapView.showZoomControls(false);
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		// NORMAL mode with direction off and no custom icon, so the location layer only shows the
		// position and accuracy circle.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, false, null));
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 地址编码器
		geoCoder = GeoCoder.newInstance();
		// Both geocode callbacks come back to this activity; only the reverse one does any work.
		geoCoder.setOnGetGeoCodeResultListener(this);

		// Starts empty so the list shows nothing until the first reverse-geocode result arrives.
		poiList = new ArrayList<PoiInfo>();
		poiAdapter = new PoiAdapter(this, poiList, R.layout.item_poi);
		poiListView.setAdapter(poiAdapter);

		((ZQApplication) getApplication()).requestLocation(ZqFeature.BAIDU_MAP);
	}

	@Override
	protected void installListeners() {
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves clicks on built-in map POIs unhandled here.
				return false;
			}

			// 点击地图上的位置查找周边
			@Override
			public void onMapClick(LatLng point) {
				// Clears the highlighted row, since the list is about to be replaced by results
				// for the tapped point.
				poiAdapter.setSelectedPosition(-1);
				// Asynchronous; the list and marker update later in onGetReverseGeoCodeResult.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			}
		});

		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only marks the row in the adapter; the map and marker are not moved.
				poiAdapter.setSelectedPosition(position);
			}
		});
	}

	@Override
	protected void uninstallListeners() {
		// Pairs with the registerReceiver call in initDatas.
		unregisterReceiver(lbsReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		// The location layer is switched off before the map view is destroyed; baiduMap itself
		// stays referenced, which is why the result handler still checks it.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		markerIcon.recycle();
		geoCoder.destroy();
	}

	/**
	 * Feeds location broadcasts meant for the map feature into the location layer, and handles the
	 * first fix.
	 */
	private class LbsUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
				ZqFeature type = (ZqFeature) intent.getSerializableExtra("TYPE");
				// Other features share the same broadcast action, so their fixes are ignored.
				if (type != ZqFeature.BAIDU_MAP) {
					return;
				}
				// The presence of the ERROR extra alone marks a failed fix, which only shows a
				// permission hint.
				if (!intent.hasExtra("ERROR")) {
					LocationBean locationBean = (LocationBean) intent.getSerializableExtra("LOCATION");
					// The bean's radius becomes the accuracy circle drawn around the location dot.
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(locationBean.getRadius()).latitude(locationBean.getLatitude()).longitude(locationBean.getLongitude()).build();
					baiduMap.setMyLocationData(locData);

					// Runs once at most: later fixes only update the location dot, and with the
					// close-location extra this block never runs.
					if (firstLocate && !getIntent().hasExtra(EXTRA_CLOSE_LOC)) {
						firstLocate = false;
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(locationBean.getLatitude(), locationBean.getLongitude()));
						baiduMap.animateMapStatus(u);
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(locationBean.getLatitude(), locationBean.getLongitude())));
					}
				} else {
					showToast(R.string.open_location_permission);
				}
			}
		}
	}

	/**
	 * Created and registered in initDatas, unregistered in uninstallListeners.
	 */
	LbsUpdateReceiver	lbsReceiver;

	/**
	 * Forward geocoding is never requested, so this stays empty.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The list refreshes when the switch row is hidden or the switch is on; a visible row with
		// the switch off hides the list instead.
		if (findViewById(R.id.checkBoxRelative).getVisibility() == View.GONE || fixAddressSwitch.isChecked()) {
			poiList.clear();
			// A result with no POI list leaves the list empty rather than stale.
			if (!(result.getPoiList() == null)) {
				poiList.addAll(result.getPoiList());
			}
			poiListView.setVisibility(View.VISIBLE);
			poiAdapter.notifyDataSetChanged();
			// Scrolls back to the top, so a new result does not keep the old scroll position.
			poiListView.setSelection(0);
		} else {
			// INVISIBLE keeps the list's space in the layout, so the map does not resize.
			poiListView.setVisibility(View.INVISIBLE);
		}
		if (baiduMap != null) {
			// The camera and marker move unless this is the first result and the close-location
			// extra is set. Example: with the extra, the first tap only fills the list, and the
			// second tap also moves the marker.
			if (result.getLocation() != null && (!firstLocate || !getIntent().hasExtra(EXTRA_CLOSE_LOC))) {
				LatLng point = result.getLocation();
				// Zooms to five levels below the map's maximum; for example, a maximum of 21 gives
				// level 16.
				MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(point, baiduMap.getMaxZoomLevel() - 5);
				baiduMap.animateMapStatus(status);

				// These options, including draggable, only matter for the first add; later results
				// reuse the marker and change its position only.
				MarkerOptions options = new MarkerOptions().position(point).icon(markerIcon).zIndex(9).draggable(true);
				if (!markerAdded) {
					markerAdded = true;
					marker = (Marker) baiduMap.addOverlay(options);
				} else {
					marker.setPosition(point);
				}

				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setText(result.getAddress());
				// The popup is rebuilt from a new Button on each result, showing the address, and
				// is raised 30 dp so it sits above the marker icon.
				infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), point, -YiDeviceUtils.dip2px(SearchMapActivity.this, 30), new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						// Tapping the popup only hides it; the marker stays.
						baiduMap.hideInfoWindow();
					}
				});
				baiduMap.showInfoWindow(infoWindow);
			}
			// Clears the flag after the first result, so the close-location extra stops
			// suppressing the camera and marker.
			if (firstLocate) {
				firstLocate = false;
			}
		}
	}
}
