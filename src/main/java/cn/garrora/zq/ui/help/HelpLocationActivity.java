/*
 * Lets the user pick a location on a Baidu map and hands it back to the caller. initViews creates
 * an empty LocationBean, registers for "BROAD_LBS_UPDATE" and asks the application for a position.
 * Each broadcast overwrites that bean and recenters the map. A tap on the map or on a POI starts a
 * reverse geocode, and its callback overwrites the same bean, drops a pin and shows the address in
 * an info window. The confirm button returns whatever was written last.
 */
package cn.garrora.zq.ui.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvitec.support.util.YiDeviceUtils;

/**
 * Map screen for picking a location. It follows the device position from "BROAD_LBS_UPDATE" broadcasts
 * and reverse-geocodes taps on the map or on POIs. On confirm it returns the current Location
 * under the "location" extra with RESULT_OK.
 */
public class HelpLocationActivity extends CustomTitleActivity implements OnGetGeoCoderResultListener{

	private MapView mapView;
	private BaiduMap baiduMap;
	private LocationReceiver locationReceiver;
	private MyLocationConfiguration.LocationMode locationMode;
	
	private GeoCoder geoCoder;
	BitmapDescriptor geoCodeIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	private Marker marker;
	private InfoWindow infoWindow;

	/**
	 * The one result object, written in place by both the receiver and the reverse-geocode
	 * callback, so the returned value is whichever update arrived last.
	 */
	private LocationBean location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews looks up R.id.mapView, so the layout has to be set before the call that runs
		// it.
		setContentView(R.layout.activity_help_location);
		super.onCreate(savedInstanceState);

	}

	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a LOCATION extra are ignored and leave the bean and map
			// unchanged.
			if (intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				LocationBean location = (LocationBean) intent.getSerializableExtra("LOCATION");
				// Fields are copied into the existing bean rather than replacing it, so the object
				// created in initViews stays the one returned on confirm.
				HelpLocationActivity.this.location.setAddress(location.getAddress());
				HelpLocationActivity.this.location.setLatitude(location.getLatitude());
				HelpLocationActivity.this.location.setLongitude(location.getLongitude());
				MyLocationData locData = new MyLocationData.Builder()
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		        baiduMap.setMyLocationData(locData);
		        LatLng ll = new LatLng(location.getLatitude(),
		        		location.getLongitude());
		        // Zooms to three levels below the map's maximum, for example 16 when the maximum
		        // is 19.
		        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, baiduMap.getMaxZoomLevel()-3);
		        baiduMap.animateMapStatus(u);
			}
		}
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		// Created before the receiver is registered, because the receiver writes into it.
		location=new LocationBean();
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		setTitle(R.string.position);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getResources().getString(R.string.str_ok));
		geoCoder = GeoCoder.newInstance();
		locationReceiver = new LocationReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("BROAD_LBS_UPDATE");
		// The receiver is registered before requestLocation, so a broadcast answering the request
		// can be caught.
		registerReceiver(locationReceiver, localIntentFilter);
		((ZQApplication)getApplication()).requestLocation();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		Intent intent=new Intent();
		// If neither a broadcast nor a tap has come in, this is the empty bean from initViews.
		intent.putExtra("location", location);
		setResult(Activity.RESULT_OK, intent);
		finish();
		
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void initDatas() {
		mapView.showZoomControls(false);
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode without direction, and null for the location icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, false, null));
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// A POI tap geocodes the POI's position, so it follows the same path as a plain
				// map tap.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(poi.getPosition()));
				return false;
			}
			
			@Override
			public void onMapClick(LatLng point) {
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));
			}
		});
        baiduMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released before the map view. The receiver is unregistered last, after
		// the base class's onDestroy.
		geoCoder.destroy();
		mapView.onDestroy();
		super.onDestroy();
		unregisterReceiver(locationReceiver);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag mXmppFlag) {
		
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null result or any error code, the toast (in Chinese: "sorry, no result found") is
		// the only effect. The current pin and the bean stay as they were.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未能找到结果");
			return;
		}
		// Removes earlier overlays, so only the latest tap's pin is shown.
		baiduMap.clear();
		MarkerOptions markerOptions=new MarkerOptions()
		.position(result.getLocation())
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));
		baiduMap.addOverlay(markerOptions);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(result.getLocation());
        // Recenters without animation and keeps the current zoom.
        baiduMap.setMapStatus(u);
        
        // The tapped result replaces any earlier broadcast position in the returned bean.
        location.setAddress(result.getAddress());
		location.setLatitude(result.getLocation().latitude);
		location.setLongitude(result.getLocation().longitude);
		
		// The button is only rendered into a bitmap for the info window and is never used as a
		// live view. Tapping the window runs the listener below, which hides it.
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);
		button.setText(result.getAddress());
		// Offset by 30 dp converted to pixels so the popup is placed clear of the pin icon.
		infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),result.getLocation(), 
				-YiDeviceUtils.dip2px(HelpLocationActivity.this,30), new InfoWindow.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick() {
				baiduMap.hideInfoWindow();
			}
		});
		baiduMap.showInfoWindow(infoWindow);
	}
}
