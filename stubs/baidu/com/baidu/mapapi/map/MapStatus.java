package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 代替百度地图 SDK 的 MapStatus：地图中心和缩放级别。
 */
public class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
