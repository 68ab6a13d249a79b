/*
 * Wraps the Baidu LocationClient in a lazily built, process-wide singleton and keeps the last fix
 * it reports. Callers get the instance, choose one-shot or continuous mode, register the listener
 * and start mLocationClient themselves through the public field. The listener stores each fix and
 * stops the client in one-shot mode, and getLastLocation only reads the stored fix without asking
 * for a new one.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位工具类: one LocationClient for the app, and the last fix it reported.
 */
public class BaiduLocationUtil {

	private static BaiduLocationUtil instance;

	public LocationClient mLocationClient;

	// 最后一次定位结果, null until the first fix arrives
	private BDLocation lastLocation;

	/**
	 * true: the client keeps running after a fix; false: it stops after each fix, so every
	 * start() gives one new fix.
	 */
	private boolean locationServiceStatus;

	/**
	 * A null callback keeps the previous fix; the stop below still runs, so a one-shot request
	 * never leaves the client running.
	 */
	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				lastLocation = location;
			}
			if (!locationServiceStatus) {
				mLocationClient.stop();
			}
		}
	};

	/**
	 * The application context keeps the singleton from holding an Activity; bd09ll gives Baidu's
	 * own lat/lng system rather than raw GPS coordinates.
	 */
	private BaiduLocationUtil(Context context) {
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public static synchronized BaiduLocationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BaiduLocationUtil(context);
		}
		return instance;
	}

	public void setLocationServiceStatus(boolean status) {
		locationServiceStatus = status;
	}

	/**
	 * 注册定位监听: from then on each fix the client reports is kept as the last location.
	 */
	public void registerListener() {
		mLocationClient.registerLocationListener(locationListener);
	}

	/**
	 * The last fix received, or null when none has arrived yet.
	 */
	public BDLocation getLastLocation() {
		return lastLocation;
	}
}
