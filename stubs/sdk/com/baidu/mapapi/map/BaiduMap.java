/*
 * Stand-in for the Baidu map SDK (map renderer): no map is drawn; the map keeps the location it
 * marks and its centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private MyLocationData locationData;
	private LatLng target;
	private float zoom;

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	/** Moves the map to the update's centre and zoom. */
	public void animateMapStatus(MapStatusUpdate update) {
		// The change is applied at once; Baidu's map animates the move.
		target = update.target;
		zoom = update.zoom;
	}
}
