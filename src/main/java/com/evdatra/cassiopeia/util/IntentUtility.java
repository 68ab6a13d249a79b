/*
 * Builds ready-made Intents that the caller starts; an ACTION_CALL intent needs the CALL_PHONE
 * permission, or startActivity throws a SecurityException.
 */
package com.evdatra.cassiopeia.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Intent 工具类
 */
public class IntentUtility {

	/**
	 * 拨打电话: an ACTION_CALL intent for the number. NEW_TASK lets callers that hold only the
	 * application context (list adapters) start it too.
	 */
	public static Intent invokeCall(String telphone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telphone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
