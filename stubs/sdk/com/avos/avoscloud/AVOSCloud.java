/*
 * Stand-in for the LeanCloud (AVOS) SMS SDK (sign-in service): issues a random 6-digit code for a
 * phone number, valid for the given minutes, and "sends" it by logging it; verification accepts
 * only the last code issued for that number while it is valid. Callbacks run on the main thread,
 * after the call returns, as the SDK's background calls do.
 */
package com.avos.avoscloud;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class AVOSCloud {

	private static final String TAG = "AVOSCloud";
	private static final SecureRandom random = new SecureRandom();
	/** The code issued for each number, and when it expires (SystemClock.elapsedRealtime). */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, Long> expiries = new HashMap<String, Long>();

	/**
	 * Issues a code for phone. applicationName (null: the app's own) and operation name the
	 * message; ttlMinutes is how long the code stays valid.
	 */
	public static void requestSMSCodeInBackground(String phone, String applicationName, String operation,
			int ttlMinutes, final RequestMobileCodeCallback callback) {
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (codes) {
			codes.put(phone, code);
			expiries.put(phone, SystemClock.elapsedRealtime() + ttlMinutes * 60000L);
		}
		Log.i(TAG, "SMS to " + phone + ": " + operation + " code " + code + ", valid " + ttlMinutes + " min");
		// This always reports success and never reads applicationName, whereas LeanCloud's request
		// can fail with an AVException.
		post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}

	/** Accepts code only if it is the valid code last issued for phone. */
	public static void verifyCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
		final boolean accepted;
		synchronized (codes) {
			Long expiry = expiries.get(phone);
			accepted = code.equals(codes.get(phone)) && SystemClock.elapsedRealtime() <= expiry;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.done(accepted ? null : new AVException("Invalid SMS code."));
			}
		});
	}

	/** The code last issued for phone, as the user reads it from the SMS; null if none. */
	public static String lastCodeFor(String phone) {
		synchronized (codes) {
			return codes.get(phone);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
