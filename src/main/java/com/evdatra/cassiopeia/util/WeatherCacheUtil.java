/*
 * Keeps one weather record and its save time in a private SharedPreferences file: the record as
 * the Weather's JSON string and the time as a caller-supplied string. Saving skips null arguments,
 * so either value can be updated alone, and clearing overwrites both with empty strings instead of
 * removing them.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdatra.cassiopeia.model.Weather;

/**
 * 缓存工具类
 */
public class WeatherCacheUtil {
	
	
	public final static String WEATHER_CACHE_FILE= "weather_cache";
	
	public static final String WEATHER_KEY = "weather";
	public static final String TIME_KEY= "weather_time";

	public static void saveWeatherInfo(Context context, Weather weather,String time) {
		SharedPreferences weatherCachePreference = context.getSharedPreferences(
				WEATHER_CACHE_FILE, Context.MODE_PRIVATE);
		// commit writes the change synchronously on the calling thread.
		SharedPreferences.Editor editor = weatherCachePreference.edit();
		if(weather!=null)
			editor.putString(WEATHER_KEY, weather.toJSONString());
		if(time!=null)
			editor.putString(TIME_KEY, time);
		editor.commit();
	}
	
	public static void clearWeatherInfo(Context context) {
		SharedPreferences weatherCachePreference = context.getSharedPreferences(
				WEATHER_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = weatherCachePreference.edit();
		editor.putString(WEATHER_KEY, "");
		editor.putString(TIME_KEY, "");
		editor.commit();
	}

	public static Weather getWeather(Context context) {
		if(context==null){
			return null;
		}
		SharedPreferences weatherCachePreference= 
			context.getSharedPreferences(
				WEATHER_CACHE_FILE, Context.MODE_PRIVATE);
		// An absent or cleared entry reaches Weather.getInstanceFromJSON as "".
		String weatherStr = weatherCachePreference.getString(WEATHER_KEY, "");
		return Weather.getInstanceFromJSON(weatherStr);
	}
	/**
	 * Returns "" when nothing was saved or after clearWeatherInfo, and null only for a null
	 * context.
	 */
	public static String  getSaveTime(Context context) {
		if(context==null){
			return null;
		}
		SharedPreferences weatherCachePreference= 
			context.getSharedPreferences(
				WEATHER_CACHE_FILE, Context.MODE_PRIVATE);
		String time = weatherCachePreference.getString(TIME_KEY, "");
		return time;
	}
	
}
