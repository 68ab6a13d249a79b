/*
 * Stand-in for the GeTui push SDK (push service): initialize keeps the application context and
 * feedback on a received message is accepted. The pushes themselves are broadcasts to the app's
 * GetUIBroadcastReceiver, which tests send.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Reports that message messageid of task taskid got action actionid; answers true. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.d("PushManager", "feedback task " + taskid + " message " + messageid + " action " + actionid);
		// This only logs and answers true; GeTui's call sends the feedback to its service.
		return true;
	}
}
