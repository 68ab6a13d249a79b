/*
 * Holds one weather snapshot that round-trips through text: toJSONString writes it with Gson and
 * getInstanceFromJSON reads it back, so a copy can be cached as a plain string and restored later.
 * The setters let code fill an instance field by field before writing it.
 */
package com.evdatra.cassiopeia.model;

import com.google.gson.Gson;
import com.evdatra.cassiopeia.util.TextUtility;

/**
 * 天气Model：InformationFragment解析的天气，WeatherCacheUtil缓存
 */
public class Weather {
	/** 城市 */
	private String city;
	/** 气温 */
	private String weather;
	/** 日期，yyyy-MM-dd */
	private String dayInfo;
	/** 0白天，其他晚上 */
	private int dayOrNight;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getDayInfo() {
		return dayInfo;
	}

	public void setDayInfo(String dayInfo) {
		this.dayInfo = dayInfo;
	}

	/**
	 * dayOrNight is a primitive int, so JSON without the key reads back as 0, the daytime value.
	 */
	public int getDayOrNight() {
		return dayOrNight;
	}

	public void setDayOrNight(int dayOrNight) {
		this.dayOrNight = dayOrNight;
	}

	/**
	 * Returns null for empty input, e.g. when WeatherCacheUtil holds nothing.
	 */
	public static Weather getInstanceFromJSON(String jb) {
		Weather s = null;
		if (!TextUtility.isEmpty(jb)) {
			Gson gson = new Gson();
			s = gson.fromJson(jb, Weather.class);
		}
		return s;
	}

	/**
	 * Gson leaves null fields out; getInstanceFromJSON reads the result back.
	 */
	public String toJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
