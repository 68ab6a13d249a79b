/*
 * Stand-in for the Baidu location SDK (a device): the options of a LocationClient. Only whether
 * GPS is used matters here: without it the client reads the network fix only.
 */
package com.baidu.location;

/**
 * There is no setScanSpan, unlike Baidu's option.
 */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Coordinate system of the fixes, e.g. "bd09ll"; the device's fixes are reported as they are. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Whether fixes should carry an address; a device fix has none. */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
