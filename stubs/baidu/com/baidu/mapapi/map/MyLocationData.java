package com.baidu.mapapi.map;

/**
 * 代替百度地图 SDK 的 MyLocationData：我的位置（不显示，不记下）。
 */
public class MyLocationData {

	MyLocationData() {
	}

	public static class Builder {

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
