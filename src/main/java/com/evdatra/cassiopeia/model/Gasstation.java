/*
 * Holds one gas station or nearby service point parsed by Gson from the server's JSON. lat, lng
 * and distance are boxed Doubles, so a missing key leaves null, and unboxing it, e.g. in
 * arithmetic or when building a map position, throws a NullPointerException.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 加油站（及周边服务点）Model
 */
public class Gasstation {
	/** 名称 */
	private String name;
	/** 地址 */
	private String locationName;
	/** 电话 */
	private String telphone;
	/** 纬度 */
	private Double lat;
	/** 经度 */
	private Double lng;
	/** 到当前位置的距离，米 */
	private Double distance;

	public String getName() {
		return name;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getTelphone() {
		return telphone;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public Double getDistance() {
		return distance;
	}

	/**
	 * Returns null for empty input. Keys missing from the JSON leave their fields at their
	 * defaults, and malformed JSON makes Gson throw.
	 */
	public static Gasstation getInstanceFromJSON(String jb) {
		Gasstation s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Gasstation.class);
		}
		return s;
	}
}
