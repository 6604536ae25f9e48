/*
 * Shows the device position on a Baidu map and returns nothing. initViews registers for
 * "BROAD_LBS_UPDATE" and asks the application for a fix. Each broadcast moves the my-location dot,
 * replaces the single extra marker and animates the camera to the fix. Tapping that marker opens
 * an info window, which a tap closes. The marker icon is created in initDatas and recycled in
 * onDestroy, where the receiver is also unregistered.
 */
package cn.garrora.zq.ui.help;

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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * View-only map that shows the device position from "BROAD_LBS_UPDATE" broadcasts. It returns no result.
 */
public class LocationActivity extends CustomTitleActivity {

	private MapView mapView;
	private BaiduMap baiduMap;
	private LocationReceiver locationReceiver;
	private MyLocationConfiguration.LocationMode locationMode;
	/**
	 * Marker icon, loaded in initDatas and recycled in onDestroy.
	 */
	private BitmapDescriptor bitmapIcon;
	/**
	 * Holds the current extra marker so the next broadcast can remove it before adding its own.
	 */
	private Marker marker;
	private InfoWindow infoWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);
		super.onCreate(savedInstanceState);

	}

	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				LocationBean location = (LocationBean) intent.getSerializableExtra("LOCATION");
				MyLocationData locData = new MyLocationData.Builder()
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		        baiduMap.setMyLocationData(locData);
		        LatLng ll = new LatLng(location.getLatitude(),
		        		location.getLongitude());
		        // Target zoom is three levels below the map's maximum.
		        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, baiduMap.getMaxZoomLevel()-3);
		        // The marker sits 0.005 degrees north and east of the fix, not on it. For example,
		        // a fix of 39.900, 116.400 puts the marker at 39.905, 116.405.
		        LatLng llA = new LatLng(location.getLatitude()+0.005,
		        		location.getLongitude()+0.005);
		        MarkerOptions overlayOptions = new MarkerOptions()
		        .position(llA).icon(bitmapIcon);
		        // Every broadcast replaces the previous marker with a new one.
		        if (marker != null) {
		        	marker.remove();
		        }
		        // addOverlay returns the created overlay, which is cast back to Marker so it can
		        // be removed later.
		        marker = (Marker) baiduMap.addOverlay(overlayOptions);
		        // The camera moves to the fix itself, not to the offset marker.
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
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		setTitle(R.string.position);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		locationReceiver = new LocationReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("BROAD_LBS_UPDATE");
		registerReceiver(locationReceiver, localIntentFilter);
		((ZQApplication)getApplication()).requestLocation();
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	protected void initDatas() {
		mapView.showZoomControls(false);
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		bitmapIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, false, null));
        // Turned on after the configuration is set, so the dot uses NORMAL mode from the first
        // update.
        baiduMap.setMyLocationEnabled(true);
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The window is anchored at the tapped marker. The button has a background but no
				// text, so only the popup image is shown.
				LatLng ll = marker.getPosition();
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				// Unlike the picker screen, this offset is a raw 100 pixels, not a dp value.
				infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),
						ll, -100, new InfoWindow.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick() {
						baiduMap.hideInfoWindow();
					}
				});
				baiduMap.showInfoWindow(infoWindow);
				return false;
			}
		});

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
		mapView.onDestroy();
		super.onDestroy();
		// The icon is recycled after the map view is destroyed, and the receiver is unregistered
		// last.
		bitmapIcon.recycle();
		unregisterReceiver(locationReceiver);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag mXmppFlag) {
		
	}
}
