/*
 * Address and coordinates stored as given, type LOCATION.
 */
package com.easemob.chat;

/**
 * 代替环信 SDK 的 LocationMessageBody：位置消息（地址与经纬度）。
 */
public class LocationMessageBody extends MessageBody {
	private final String address;
	private final double latitude;
	private final double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.LOCATION;
	}
}
