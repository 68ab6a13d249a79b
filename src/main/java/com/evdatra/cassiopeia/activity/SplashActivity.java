/*
 * Splash screen that configures the shared ImageLoader and the push SDK, then after a fixed delay
 * opens either the guide or the main screen and finishes itself. The choice depends on a guide
 * flag and a guide version code kept in one preferences file: setGuideInfor writes them, and
 * isNeedGuide compares the stored version with the installed version code. onDestroy cancels the
 * timer, so leaving the screen before the delay ends stops the navigation.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.util.AppUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    /**
     * Preferences file name, followed by the keys of the boolean flag and the version code stored
     * in it.
     */
    public static final String GUIDE_FILE_KEY = "GuideFile";
    public static final String GUIDE_STATUS_KEY = "GuideStatus";
    public static final String GUIDE_VERSION_KEY = "GuideVersion";

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Default options for later ImageLoader display calls: cache in memory and on disk, and
		// fade in over 200 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(200))
				.build();

        File cacheDir = StorageUtils.getCacheDirectory(this);

        // The memory cache is an LRU cache of 5 * 1024 * 1024 bytes, and the disk cache sits in
        // the app cache directory with a 100 * 1024 * 1024 byte size setting.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(this)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(100 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        // Initialises the singleton that other screens get through ImageLoader.getInstance(); it
        // has to run before any of them loads an image.
        ImageLoader.getInstance().init(config);

		//个推
		PushManager.getInstance().initialize(this.getApplicationContext());

		TimerTask task = new TimerTask() {

			@Override
			public void run() {

                // run executes on the Timer's own background thread, and both startActivity and
                // finish are called from there.
                if (isNeedGuide()) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(SplashActivity.this, FirstFrameActivity.class);
                    startActivity(intent);
                }

                // Finishing removes the splash, so Back from the next screen does not come back
                // here.
                SplashActivity.this.finish();
			}

		};
		
		timer = new Timer();
		// One-shot delay of 3000 ms. Cancelled when the screen is destroyed first, as when the
		// user backs out of it.
		timer.schedule(task, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the task if it has not run yet; once it has run, cancel has no effect.
		timer.cancel();
	}

    public boolean isNeedGuide() {
        SharedPreferences preferences = getSharedPreferences(GUIDE_FILE_KEY, MODE_PRIVATE);
        // A missing flag reads as false and a missing version as 0, so the first launch always
        // needs the guide.
        boolean guideFlag = preferences.getBoolean(GUIDE_STATUS_KEY, false);
        int guideVersion = preferences.getInt(GUIDE_VERSION_KEY, 0);

        // The guide is needed when the stored version differs from the installed one or the flag
        // is false. Example: stored version 3 with flag true and installed version 4 gives true.
        if (AppUtil.getVersionCode(this) != guideVersion || (!guideFlag)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes both values together; commit is synchronous, so a later isNeedGuide sees them.
     */
    public static void setGuideInfor(Context context, int version, boolean guideStatus) {
        SharedPreferences preferences = context.getSharedPreferences(GUIDE_FILE_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(GUIDE_VERSION_KEY, version);
        editor.putBoolean(GUIDE_STATUS_KEY, guideStatus);
        editor.commit();
    }
}
