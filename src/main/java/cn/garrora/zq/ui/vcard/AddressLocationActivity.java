/*
 * Places a pin with an address bubble at coordinates passed in by the launching intent, and tracks
 * the device position on the same map. initViews binds the map, registers the location receiver
 * and asks the application for a location while a loading dialog shows. initDatas needs the map
 * and the bubble button from initViews; it configures the location layer and builds the pin. The
 * loading dialog closes only when a location broadcast arrives. The receiver is unregistered in
 * onDestroy, and MapView follows the activity's pause, resume and destroy calls.
 */
package cn.garrora.zq.ui.vcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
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
 * Shows one point passed in by "latitude"/"longitude" extras as a marker with an address popup,
 * and moves the device's own location dot on each BROAD_LBS_UPDATE broadcast with a LOCATION.
 */
public class AddressLocationActivity extends CustomTitleActivity {
	private BaiduMap baiduMap;
	private MapView mapView;
	private MyLocationConfiguration.LocationMode locationMode;
	/**
	 * Pin image created in initDatas and recycled in onDestroy.
	 */
	private BitmapDescriptor markerIcon;
	
	private Marker marker;
	
	//定义弹出窗口
	private InfoWindow infoWindow;
	/**
	 * Bubble content: its text becomes the address, and a bitmap of it is drawn in the info
	 * window.
	 */
	private Button addressButton;
	/**
	 * Created and registered in initViews and unregistered in onDestroy; both steps use this one
	 * instance.
	 */
	private LocationUpdateReceiver receiver;
	
	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// creation step runs.
		setContentView(R.layout.activity_location);
		
		super.onCreate(arg0);
		
		// Hides headRelativeLayout from the shared layout.
		RelativeLayout headRelativeLayout = (RelativeLayout)findViewById(R.id.headRelativeLayout);
		headRelativeLayout.setVisibility(View.GONE);
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		// Stays visible until LocationUpdateReceiver gets a location; nothing else in this class
		// dismisses it.
		LoadingDialog.getInstance().showLoading(this);
		
		mapView = (MapView)findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		
		setTitle(R.string.position);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		
		// Registration comes before requestLocation, so a broadcast sent in answer to that request
		// can be received.
		receiver = new LocationUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROAD_LBS_UPDATE");
		registerReceiver(receiver, intentFilter);
		
		// Built with the application context and never attached to a layout; it only serves as the
		// source for the info-window bitmap.
		addressButton = new Button(getApplicationContext());  //泡泡
		addressButton.setBackgroundResource(R.drawable.popup);
		
		((ZQApplication)getApplication()).requestLocation();
		
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View view) {
		super.onTitleBarLeftImgBtnClick(view);
		finish();
	}

	@Override
	protected void initDatas() {
		mapView.showZoomControls(false);
		
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, false, null));
		// Enables the location layer that the receiver updates through setMyLocationData.
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				// infoWindow is null when the intent had no usable coordinates; then a pin click
				// shows nothing.
				if(infoWindow != null){
					baiduMap.showInfoWindow(infoWindow);
				}
				return false;
			}
		});
		
		Intent intent = getIntent();
		// Both extras are needed; without them only the device position is shown.
		if(intent.hasExtra("latitude") && intent.hasExtra("longitude")){
			ZQXmppLog.getInstance().i("AddressLocation");
			String latitudeStr = intent.getStringExtra("latitude");
			String longitudeStr = intent.getStringExtra("longitude");
			ZQXmppLog.getInstance().i("AddressLocation latitude:"+latitudeStr);
			ZQXmppLog.getInstance().i("AddressLocation longitude:"+longitudeStr);
			
			// An empty or missing coordinate ends setup here, so no pin or bubble is made and
			// infoWindow stays null. A non-numeric string makes Double.valueOf throw
			// NumberFormatException.
			if(TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr))
				return;
			LatLng latlong = new LatLng(Double.valueOf(latitudeStr), Double.valueOf(longitudeStr));
			MarkerOptions overlayOptions = new MarkerOptions().position(latlong).icon(markerIcon);
			baiduMap.addOverlay(overlayOptions);
			
			// The text must be set before fromView below captures the button as a bitmap; without
			// an address extra the bubble has no text.
			if(getIntent().hasExtra("address")){
				String addressName = getIntent().getStringExtra("address");
				addressButton.setText(addressName); //文字
			}
			
			// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			infoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(addressButton), latlong, -100,
				new InfoWindow.OnInfoWindowClickListener(){
					@Override
					public void onInfoWindowClick() {
						// Tapping the bubble hides it; tapping the pin shows it again through the
						// marker listener.
						baiduMap.hideInfoWindow();
					}
				}
			);
			baiduMap.showInfoWindow(infoWindow);
			
			//参数:经纬度和地图缩放大小
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latlong, baiduMap.getMaxZoomLevel() - 3);
			// Animates to the pin at three levels below the map's maximum zoom, so a maximum of 21
			// shows it at 18.
			baiduMap.animateMapStatus(mapStatusUpdate);
		}
	}
	
	private class LocationUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a LOCATION extra are ignored and leave the loading dialog open.
			if (intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				//更新地图
				LocationBean tLocation = (LocationBean) intent.getSerializableExtra("LOCATION");
				
				// Only latitude and longitude are passed to the location layer.
				MyLocationData locData = new MyLocationData.Builder()
				.latitude(tLocation.getLatitude()).longitude(tLocation.getLongitude())
				.build();

				baiduMap.setMyLocationData(locData);
				
				// Runs on every update; the first one ends the loading state.
				LoadingDialog.getInstance().dismiss();
			}
		}
	}
	
	public void refreshLocation(){
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	protected void onPause() {
		// Keeps MapView in step with the activity's pause and resume.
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
		// The map is destroyed first, then the icon assigned in initDatas and the receiver are
		// released.
		mapView.onDestroy();
		super.onDestroy();
		markerIcon.recycle();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag paramInt) {
	}

}
