/*
 * Lets a logged-in user change their password. The button handler checks the old, new and repeated
 * passwords in turn. Each must be non-empty and 6 to 16 characters long, and the repeat must equal
 * the new one; the handler shows a toast and stops at the first failure. When all checks pass, it
 * posts the cached user's ssid together with the old and new passwords through BaseTask. ddi shows
 * the server's "msg" and finishes the screen only on status "200".
 */
package com.evdatra.cassiopeia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class RegpwdActivity extends BaseActivity {
	private Button regBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regpwd);
		regBtn = (Button) findViewById(R.id.regpwd_btn);
		regBtn.setOnClickListener(regpwd_button);
		setTitle(getResources().getString(R.string.regpwd_title));
	}

	View.OnClickListener regpwd_button = new View.OnClickListener() {
		public void onClick(View arg0) {
			// The edit texts are looked up on each click rather than kept in fields.
			EditText oldpwd = (EditText) findViewById(R.id.regpwd_oldpwd);
			if("".equals(oldpwd.getText().toString())){
				Toast.makeText(RegpwdActivity.this, getResources().getString(R.string.reg_no_oldpwd), Toast.LENGTH_SHORT).show();
			}else if(oldpwd.getText().toString().length() < 6 || oldpwd.getText().toString().length() > 16){
				Toast.makeText(RegpwdActivity.this, getResources().getString(R.string.reg_no_oldpwdlen), Toast.LENGTH_SHORT).show();
			}else{
				EditText newpwd = (EditText) findViewById(R.id.regpwd_newpwd);
				if("".equals(newpwd.getText().toString())){
					Toast.makeText(RegpwdActivity.this, getResources().getString(R.string.reg_no_newpwd), Toast.LENGTH_SHORT).show();
				}else if(newpwd.getText().toString().length() < 6 || newpwd.getText().toString().length() > 16){
					Toast.makeText(RegpwdActivity.this, getResources().getString(R.string.reg_no_oldpwdlen), Toast.LENGTH_SHORT).show();
				}else{
					EditText againpwd = (EditText) findViewById(R.id.regpwd_againpwd);
					if("".equals(againpwd.getText().toString())){
						Toast.makeText(RegpwdActivity.this, getResources().getString(R.string.reg_no_againpwd), Toast.LENGTH_SHORT).show();
					}else if(againpwd.getText().toString().length() < 6 || againpwd.getText().toString().length() > 16){
						Toast.makeText(RegpwdActivity.this, getResources().getString(R.string.reg_no_oldpwdlen), Toast.LENGTH_SHORT).show();
					}else if(!againpwd.getText().toString().equals(newpwd.getText().toString())){
						Toast.makeText(RegpwdActivity.this, getResources().getString(R.string.reg_no_Inconsistent), Toast.LENGTH_SHORT).show();
					}else{
						JSONObject json = ConnectionUtil.getInstance(RegpwdActivity.this).getGetConnectParamJson();
						// ssid comes from the user that LoginCacheUtil cached at login.
						MobileUser mobileUser = LoginCacheUtil.getMobileUser(getApplicationContext());
						try {
							json.put("ssid", mobileUser.getSsId());
							json.put("oldpwd", oldpwd.getText().toString());
							json.put("newpwd", newpwd.getText().toString());
						} catch (JSONException e) {e.printStackTrace();}
						List<NameValuePair> params = ConnectionUtil.getInstance(RegpwdActivity.this).getPostConnectParam(json);
						BaseTask bt = new BaseTask(ddi,RegpwdActivity.this, getSupportFragmentManager(), "api_user_update_pwd", null, params,"api_user_update_pwd");
						bt.setDoCache(false);
						bt.setDoTips(true);
						bt.setProgress(true);
						BaseTask.taskExecute(bt);
					}
				}				
			}
		}
	};

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)throws Exception {
			JSONObject data = new JSONObject(json);
			String status = data.optString("status");
			// Both branches show the server's msg; only success closes the screen, so on failure
			// the user can correct the input and retry.
			if ("200".equals(status)) {
				Toast.makeText(RegpwdActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(RegpwdActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
