/*
 * Stand-in for the Baidu location SDK (a device): one location fix, built from the fix that
 * Android's LocationManager last knew, or a failed locate without a position (latitude and
 * longitude 0). A device fix carries no address, so getCity() is null.
 */
package com.baidu.location;

import android.location.Location;

/**
 * There is no getLocType(), which Baidu's BDLocation uses to say whether a locate failed.
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private float direction;

	/** A failed locate: no position. */
	public BDLocation() {
	}

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		direction = location.getBearing();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** Heading in degrees, clockwise from north. */
	public float getDirection() {
		return direction;
	}

	/** A device fix has no address. */
	public String getCity() {
		return null;
	}
}
