/*
 * Serializable location value with plain getters and setters. Coordinates default to 0.0 and the
 * strings to null, so an instance whose setters never ran reads as latitude 0, longitude 0 with no
 * address.
 */
package cn.garrora.zq.entity;

import java.io.Serializable;

/**
 * 定位结果，随 BROAD_LBS_UPDATE 广播发出
 */
public class LocationBean implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	/** 定位精度（米） */
	private float radius;
	private String address;
	private String province;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
