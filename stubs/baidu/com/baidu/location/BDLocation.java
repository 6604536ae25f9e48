package com.baidu.location;

/**
 * 代替百度定位 SDK 的 BDLocation：一次定位结果。类型 61 为定位成功，62 为无法定位。
 */
public class BDLocation {

	/**
	 * Only LocationClient sets these; the SDK class has public setters.
	 */
	int locType;
	double latitude;
	double longitude;
	float radius;
	String addrStr;
	String city;
	String province;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
