package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 BaiduMap：不绘制，只记下地图中心，MapView 被点时按它回调 onMapClick。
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

	private LatLng center = new LatLng(39.915, 116.404);
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public Marker addOverlay(OverlayOptions options) {
		// Other overlay types throw ClassCastException here; the SDK adds every overlay kind.
		return new Marker((MarkerOptions) options);
	}

	public void clear() {
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
	}

	public void hideInfoWindow() {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationEnabled(boolean enabled) {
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
			// Reports the map center, not the tapped point as the SDK does.
			onMapClickListener.onMapClick(center);
		}
	}
}
