/*
 * Stand-in for ShareSDK's one-key share (share service): show() shares the text on the chosen
 * platform and reports it to the callback as a completed share, on the main thread after show()
 * returns, as the share service answers. There is no edit page, so silent or not, it shares.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private String platform;
	private String text;
	private boolean silent;
	private PlatformActionListener callback;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** false: the SDK shows its edit page first; the stand-in has none. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Platform p = new Platform(platform);
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("text", text);
		Log.i("OnekeyShare", "share to " + platform + (silent ? " (silent)" : "") + ": " + text);
		// This always reports onComplete; ShareSDK can also call onError or onCancel, which this
		// stub never does.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onComplete(p, Platform.ACTION_SHARE, res);
				}
			}
		});
	}
}
