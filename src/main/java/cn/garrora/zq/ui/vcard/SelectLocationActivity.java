/*
 * The selection lives in selectedLocation, which one path fills and another reads. First the app's
 * location broadcast sets it and centers the map on the device's position with a location dot.
 * After that, each tap on the map or on a point of interest starts a reverse geocode, and each
 * successful result overwrites the selection, redraws a single marker and shows the address in an
 * info window. The send button formats the selection into a message body for chatUser and closes
 * the screen. MapView receives the activity's pause, resume and destroy calls, and the geocoder
 * and receiver are released in onDestroy.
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
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.ZQMessage;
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
 * Lets the user pick a point on the map, reverse-geocodes it, and sends it as a LOCATION message
 * to the "toUser" extra. The initial selection comes from the app's BROAD_LBS_UPDATE broadcast.
 */
public class SelectLocationActivity extends CustomTitleActivity implements
		OnGetGeoCoderResultListener {

	private MapView mapView;
	private BaiduMap baiduMap;
	private MyLocationConfiguration.LocationMode locationMode;
	private GeoCoder geoCoder;
	private LocationReceiver locationReceiver;
	private InfoWindow infoWindow;
	private Marker marker;
	/**
	 * Created in initViews before the receiver is registered, so neither the receiver nor the
	 * geocode callback finds it null. An empty address here means no position has been chosen yet.
	 */
	private LocationBean selectedLocation;
	/**
	 * Read from the "toUser" extra in initDatas and used only as the recipient when sending.
	 */
	private String chatUser;
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);
		super.onCreate(savedInstanceState);
		((RelativeLayout) findViewById(R.id.headRelativeLayout))
				.setVisibility(View.GONE);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag xmppFlag) {

	}

	@Override
	protected void initViews() {
		selectedLocation = new LocationBean();
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		setTitle(R.string.position);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getResources().getString(R.string.str_chat_send));
		geoCoder = GeoCoder.newInstance();
		locationReceiver = new LocationReceiver();
		IntentFilter fliter = new IntentFilter();
		fliter.addAction("BROAD_LBS_UPDATE");
		// The receiver is registered before the location request, so the BROAD_LBS_UPDATE reply has a
		// listener. It is unregistered in onDestroy.
		registerReceiver(locationReceiver, fliter);
		((ZQApplication) getApplication()).requestLocation();
		// Reverse geocode results for map taps arrive through this listener in
		// onGetReverseGeoCodeResult.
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
		ZQMessage msg = new ZQMessage();
		// With no address yet, the toast explains why nothing is sent, but the screen closes on
		// both paths.
		if (TextUtils.isEmpty(selectedLocation.getAddress())) {
			showToast(R.string.error_send_location);
		} else {
			// body format: longitude,latitude,address
			String locStr = selectedLocation.getLongitude() + ","
					+ selectedLocation.getLatitude() + ","
					+ selectedLocation.getAddress();
			// For example, longitude 116.4, latitude 39.9 and address "Main St" give
			// "116.4,39.9,Main St"; longitude comes first, the reverse of LatLng's argument order.
			msg.setType(ZQMessage.MsgType.LOCATION);
			msg.setBody(locStr);
			ZQXmppSDK.getInstance().sendMessage(msg.toString(), chatUser, 5000L);
		}
		finish();
	}

	@Override
	protected void initDatas() {
		mapView.showZoomControls(false);
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		// The false argument turns off the direction arrow, and null keeps the default location
		// icon.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				locationMode, false, null));
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				LatLng center = poi.getPosition();
				// A point of interest is geocoded the same way as a plain tap; both only start a
				// request, and the selection changes when the result arrives.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(center));
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));
			}
		});
		// Turns on the location layer that setMyLocationData draws into when the broadcast
		// arrives.
		baiduMap.setMyLocationEnabled(true);
		chatUser = getIntent().getStringExtra("toUser");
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
	protected void onPause() {
		// MapView follows the activity lifecycle through these forwarded pause, resume and destroy
		// calls.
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
		// The map and geocoder are released before super.onDestroy, and the receiver registered in
		// initViews is unregistered last.
		mapView.onDestroy();
		geoCoder.destroy();
		super.onDestroy();
		unregisterReceiver(locationReceiver);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the action and a LOCATION extra are required; a broadcast without the extra
			// changes nothing.
			if (intent.getAction().equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				LocationBean location = (LocationBean) intent
						.getSerializableExtra("LOCATION");
				// Each such broadcast overwrites the selection, including a point already picked
				// by tapping.
				selectedLocation.setAddress(location.getAddress());
				selectedLocation.setLatitude(location.getLatitude());
				selectedLocation.setLongitude(location.getLongitude());
				MyLocationData locData = new MyLocationData.Builder()
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);
				// The zoom is three levels below the map maximum, so a maximum of 21 gives 18.
				MapStatusUpdate mapstatus = MapStatusUpdateFactory
						.newLatLngZoom(new LatLng(location.getLatitude(),
								location.getLongitude()),
								(baiduMap.getMaxZoomLevel() - 3));
				baiduMap.animateMapStatus(mapstatus);
			}
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null result or any error, only the toast appears; the previous marker and selection
		// stay as they were.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未能找到结果");
		} else {
			// clear drops the overlays from the previous tap, so the marker added next is the only
			// one drawn by this method.
			baiduMap.clear();
			baiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding)));
			// newLatLng recenters the map without changing the zoom level set by the broadcast or
			// the user.
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			LatLng latLng = result.getLocation();
			selectedLocation.setAddress(result.getAddress());
			selectedLocation.setLatitude(latLng.latitude);
			selectedLocation.setLongitude(latLng.longitude);
			// The Button is never added to a layout; fromView only turns it into the info window's
			// bitmap, which shows the address on the popup background.
			Button button = new Button(getApplicationContext());
			button.setBackgroundResource(R.drawable.popup);
			button.setText(result.getAddress());
			// The negative offset of 30 dp, converted to pixels, raises the window above the
			// marker point; tapping the window hides it.
			infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(button),
					result.getLocation(), -YiDeviceUtils.dip2px(this, 30.0F),
					new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							baiduMap.hideInfoWindow();
						}
					});
			baiduMap.showInfoWindow(infoWindow);
		}
	}
}
