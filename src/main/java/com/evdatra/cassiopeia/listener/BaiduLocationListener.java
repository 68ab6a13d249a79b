/*
 * Moves a map to the device's position once and records the current city name in a static field.
 * The first non-null fix sets the location marker, zooms to level 15 and reads the city from the
 * fix. When the fix has no city, a reverse geocode of the same point fills Current_City_Name later
 * through onGetReverseGeoCodeResult. Later fixes are ignored because locTurn reaches zero after
 * the first one.
 */
package com.evdatra.cassiopeia.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class BaiduLocationListener implements BDLocationListener, OnGetGeoCoderResultListener {
	
	private BaiduMap bmap;
	/**
	 * Number of fixes still to apply; it starts at 1, so only one fix moves the map.
	 */
	private int locTurn;
	/**
	 * Static, so every user of the class reads the same value; it stays null until a city is
	 * found.
	 */
	public static String Current_City_Name;

	public BaiduLocationListener(BaiduMap bmap) {
		this.bmap = bmap;
		locTurn = 1;
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		if (loc != null && bmap != null) {
			if (locTurn > 0) {
				final MyLocationData locData = new MyLocationData.Builder().accuracy(loc.getRadius()).direction(loc.getDirection()) // 此处设置开发者获取到的方向信息，顺时针0-360
						.latitude(loc.getLatitude()).longitude(loc.getLongitude()).build();

				bmap.setMyLocationData(locData);
				LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(ll, 15.0f);
				bmap.animateMapStatus(update);
				Current_City_Name = loc.getCity();
				if(Current_City_Name == null){
					GeoCoder geo = GeoCoder.newInstance();
					geo.setOnGetGeoCodeResultListener(this);
					geo.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				}
				locTurn--;
			}

		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
		} else {
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A missing result or address detail leaves the city name unchanged.
		if (result == null || result.getAddressDetail() == null) {
			return;
		}
		Current_City_Name = result.getAddressDetail().city;
	}

}
