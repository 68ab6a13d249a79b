/*
 * Fetches one message for the cached user and the message id from the intent, then fills the
 * title, creation time and content views from the reply's top-level fields.
 */
package com.evdatra.cassiopeia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailsActivity extends BaseActivity{

	private TextView title;
	private TextView createtime;
	private TextView content;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_message_details);
		setTitle(getResources().getString(R.string.message_details));
		
		title = (TextView)findViewById(R.id.msg_title);
		createtime = (TextView)findViewById(R.id.msg_createtime);
		content = (TextView)findViewById(R.id.msg_content);
		
		Bundle extras = getIntent().getExtras();
		// A logged-in user is required: getId is called below without a null check.
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
		
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			// The empty-string concatenation sends userId as a string.
			getConnectParamJson.put("userId", ""+mobileUser.getId());
			// The id extra is read with getString, so it must have been put as a String.
			getConnectParamJson.put("messageId", extras.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
		BaseTask bt = new BaseTask(
				ddi,
				this,
				getSupportFragmentManager(),
				"api_msg_details",
				null,
				postParam,
				"api_msg_details");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
		
	}
	
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface(){
		@Override
		public void displayData(String d, boolean isCache, String backparams) throws Exception {
			JSONObject data = new JSONObject(d);
			int result = data.optInt("status");
			// Other statuses leave all three views empty.
			if(200 == result){
				title.setText(data.optString("title"));
				createtime.setText(data.optString("createTime"));
				// The two leading tabs indent the first line of the content.
				content.setText("\t\t" + data.optString("content"));
			}
		}
	};
}
