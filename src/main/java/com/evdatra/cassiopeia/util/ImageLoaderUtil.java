/*
 * Configures the app-wide Universal Image Loader once, so later displayImage calls share its
 * memory and disk caches and its thread pool.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtil {

	/**
	 * Sets up the shared ImageLoader with memory and disk caching. When it is already set up (as
	 * SplashActivity does at launch) ImageLoader keeps its configuration and only logs a warning.
	 */
	public static void initImageLoader(Context context) {
		// Used by displayImage calls that pass no options of their own.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// Priority NORM_PRIORITY - 2 = 3 keeps loader threads below the UI thread; only one size
		// per URL stays in memory; the disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes under
		// MD5-named files; LIFO loads the most recently requested image first, e.g. rows just
		// scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
				.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
