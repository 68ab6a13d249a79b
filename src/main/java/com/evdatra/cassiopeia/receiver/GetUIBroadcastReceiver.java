/*
 * Receives push SDK broadcasts and branches on the integer "action" extra. Action 10001
 * acknowledges the delivered message to the SDK, decodes the payload bytes into a Message and
 * posts a system notification with its title. Action 10002 stores the client ID in the login cache
 * and uploads it with the logged-in user's id, while 10006 only logs its extras. onReceive stores
 * the context in mContext first, which showNotification relies on.
 */
package com.evdatra.cassiopeia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.MessageListActivity;
import com.evdatra.cassiopeia.model.Message;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUIBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of each onReceive call; showNotification reads it, so it must only run
	 * after that assignment.
	 */
	Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		Bundle bundle = intent.getExtras();
		Log.d("==== GetUIBroadcastReceiver ====", "onReceive() action=" + bundle.getInt("action"));

		// A missing action extra reads as 0 and falls to the default branch, doing nothing.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 回执方法
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90824);
			Log.d("==== GetUIBroadcastReceiver ====", "第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Bytes are decoded with the platform default charset before being parsed as
				// Message JSON.
				String data = new String(payload);
				Message message = Message.getInstanceFromJSON(data);
				showNotification(message.getTitle());
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			// 将CID上传到服务器,并且将当前用户帐号和CID进行关联
			String cid = bundle.getString("clientid");
			// The ID is cached locally before the upload is started, so it is kept whatever the
			// request does.
			LoginCacheUtil.saveGetuiDevicetoken(mContext, cid);
			uploadDeviceToken(mContext, cid);
			Log.d("==== GetUIBroadcastReceiver ====", "cid = " + cid);
			break;

		case 10006:
			Bundle off = intent.getExtras();

			String appid2 = off.getString("appid");
			String taskid2 = off.getString("taskid");
			String actionid2 = off.getString("actionid");
			String result2 = off.getString("result");
			long timestamp2 = off.getLong("timestamp");
			Log.d("==== GetUIBroadcastReceiver ====", "appid = " + appid2);
			Log.d("==== GetUIBroadcastReceiver ====", "taskid = " + taskid2);
			Log.d("==== GetUIBroadcastReceiver ====", "actionid = " + actionid2);
			Log.d("==== GetUIBroadcastReceiver ====", "result = " + result2);
			Log.d("==== GetUIBroadcastReceiver ====", "timestamp = " + timestamp2);
			break;

		default:
			break;
		}
	}

	private void showNotification(String title) {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 3000;

		Intent notificationIntent = new Intent(mContext, MessageListActivity.class);
		// Request code 0 and no flags mean every notification reuses the same PendingIntent, which
		// opens MessageListActivity.
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		notification.setLatestEventInfo(mContext, mContext.getResources().getString(R.string.app_name), title,
				contentItent);

		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking.
		notificationManager.notify(0, notification);
	}

	/**
	 * Starts from ConnectionUtil's base parameters and adds userid only when a user is cached. It
	 * then posts through BaseTask with caching, tips and progress display turned off.
	 */
	public static void uploadDeviceToken(Context context, String deviceToken) {
		JSONObject json = ConnectionUtil.getInstance(context).getGetConnectParamJson();
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(context);
		try {
			if (mobileUser != null) {
				json.put("userid", mobileUser.getId());
			}
			json.put("devicetoken", deviceToken);
			json.put("deviceType", Constants.DEVICE_TYPE);
			json.put("clientType", Constants.CLIENT_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = ConnectionUtil.getInstance(context).getPostConnectParam(json);
		BaseTask baseTask = new BaseTask(null, context, null, "interface_user_devicetoken", null, params,
				"interface_user_devicetoken");
		baseTask.setDoCache(false);
		baseTask.setDoTips(false);
		baseTask.setProgress(false);
		BaseTask.taskExecute(baseTask);
	}
}
