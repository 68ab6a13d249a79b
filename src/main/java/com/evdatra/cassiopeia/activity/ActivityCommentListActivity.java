/*
 * Shows the comments of one CaActivity passed in the launching Intent and lets the user add a new
 * one. onCreate binds the list view to the activity's own comment list through
 * ActivityCommentsListAdapter, so changes to that list appear after notifyDataSetChanged. A text
 * watcher keeps the send button enabled only while the box holds text. Clicking it calls
 * comment(), which opens the login page if no user is cached. Otherwise it posts the comment
 * through BaseTask and at once inserts a local copy at the top of the list.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.ActivityCommentsListAdapter;
import com.evdatra.cassiopeia.model.ActivityComment;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.DateUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.TextUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动评论列表页
 */
public class ActivityCommentListActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String INTENT_ACTIVITY = "activity";
	private CaActivity activity;
	private ListView commentsList;
	private EditText commentEditText;
	private Button commentButton;
	ActivityCommentsListAdapter adapter;
	
	/**
	 * Callback for the api_add_comment request. comment() inserts the new entry itself right after
	 * starting the task and does not wait for this reply.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject data = new JSONObject(json);
			int status = data.optInt("status");
		}

	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_activity_comment_list);
		Intent intent = getIntent();
		// The caller must put a CaActivity under INTENT_ACTIVITY. Without any extras, getExtras()
		// returns null and this line throws.
		activity = (CaActivity) intent.getExtras().get(INTENT_ACTIVITY);
		setTitle(activity.getTitle());
		
		commentsList = (ListView) findViewById(R.id.comments_listview);
		commentEditText = (EditText) findViewById(R.id.edittext);
		commentButton = (Button) findViewById(R.id.button);
		commentButton.setOnClickListener(this);
		if(activity!=null&&activity.getCommentList()==null){
			activity.setCommentList(new ArrayList<ActivityComment>());
		}
		// The adapter wraps the same list object that activity holds. So comment() adds to
		// activity.getCommentList() and only needs notifyDataSetChanged to refresh the view.
		adapter =  new ActivityCommentsListAdapter(this, 0, activity.getCommentList());
		commentsList.setAdapter(adapter);
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String comment = s.toString();
				if (!TextUtility.isEmpty(comment)) {
					commentButton.setEnabled(true);
				}else{
					commentButton.setEnabled(false);
				}
				
			}
		});
	}

	private void initView() {
	}

	private void comment(){
		MobileUser mobileUser=LoginCacheUtil.getMobileUser(this);
		// 如果未登录 跳转到登录界面
		if(mobileUser==null){
			Intent intent=new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 123);
		}else{
			JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
			try {
				// Sends type 2 with typeId set to the activity id, plus the trimmed text of the
				// box and the user id.
				getConnectParamJson.put("typeId", activity.getId());
				getConnectParamJson.put("type", 2);
				getConnectParamJson.put("content", commentEditText.getText().toString().trim());
				getConnectParamJson.put("userId", mobileUser.getId());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
			
			BaseTask bt = new BaseTask(ddi, this, this.getSupportFragmentManager(),
					"api_add_comment", null, postParam, "api_add_comment");
			// No cache, no tips and no progress dialog, so the post runs without any visible
			// feedback.
			bt.setDoCache(false);
			bt.setDoTips(false);
			bt.setProgress(false);
			BaseTask.taskExecute(bt);
			// Builds a local copy of the comment from the cached user and the current time in
			// yyyy-MM-dd HH:mm:ss, so it shows without a reload.
			ActivityComment comment=new ActivityComment();
			comment.setContent(commentEditText.getText().toString().trim());
			comment.setShowcreateTime(DateUtil.getDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			MobileUser user =LoginCacheUtil.getMobileUser(this);
			comment.setUserName(user.getUserName());
			comment.setIcon(user.getIcon());
			// Index 0 puts the newest comment at the top of the list.
			activity.getCommentList().add(0, comment);
			adapter.notifyDataSetChanged();
			// Clearing the box fires afterTextChanged, which disables the button until new text is
			// typed.
			commentEditText.setText("");
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
				comment();
			break;

		default:
			break;
		}
	}

}
