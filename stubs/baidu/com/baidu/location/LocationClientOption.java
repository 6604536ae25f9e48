package com.baidu.location;

/**
 * 代替百度定位 SDK 的 LocationClientOption：只有扫描间隔起作用。
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * Ignored: coordinates are never converted to this type.
	 */
	public void setCoorType(String coorType) {
	}

	/** 间隔毫秒，小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
