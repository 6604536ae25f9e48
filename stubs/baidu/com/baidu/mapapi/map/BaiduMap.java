package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 代替百度地图 SDK 的 BaiduMap：不绘制，只记下覆盖物、信息窗、地图状态和我的位置，
 * 供之后的调用读回。
 */
public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	private final List<Marker> overlays = new ArrayList<Marker>();
	private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private InfoWindow infoWindow;
	private MyLocationConfiguration locationConfiguration;
	private MyLocationData locationData;
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		overlays.add(marker);
		return marker;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target, Float.isNaN(update.zoom) ? mapStatus.zoom : update.zoom);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
	}

	/** MapView 被点时，点在地图中心 */
	void click() {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(mapStatus.target);
		}
	}
}
