/*
 * Logs a user in with phone number and password. The login listener rejects empty fields, then
 * posts both values through BaseTask. On status 200, ddi parses the user, stores the token, user
 * and password through LoginCacheUtil, uploads the push device token and closes the screen. The
 * other controls open registration, which replaces this screen, or password reset, which stacks on
 * top of it; tapping the background hides the keyboard.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.receiver.GetUIBroadcastReceiver;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity  {

	private TextView login_telPhone;
	private TextView login_password;
	private Button btn_register;
	private Button btn_login;
	private TextView resetPassTextView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_login);
		
		login_telPhone = (TextView) findViewById(R.id.login_telPhone);
		login_password = (TextView)findViewById(R.id.login_password);
		btn_register = (Button) findViewById(R.id.btn_register);
		resetPassTextView = (TextView)findViewById(R.id.reset_pass_textview);
		
		btn_register.setOnClickListener(register_button);
		
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(login_button);
		
		resetPassTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		// Tapping the background layout hides the soft keyboard through closeInputKeyboard.
		LinearLayout l = (LinearLayout)findViewById(R.id.backgroundLayout);
		l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputKeyboard(v);
			}
		});
	}
	
	View.OnClickListener register_button = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			// Finishing here means going back from registration does not return to this login
			// screen.
			LoginActivity.this.finish();
		}
	};

	View.OnClickListener login_button = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			//登录
			//请求服务器验证
			if("".equals(login_telPhone.getText().toString())){
				Toast.makeText(LoginActivity.this,LoginActivity.this.getResources().getString(R.string.login_no_telphone) , Toast.LENGTH_SHORT).show();
			}else if("".equals(login_password.getText().toString())){
				Toast.makeText(LoginActivity.this,LoginActivity.this.getResources().getString(R.string.login_no_password) , Toast.LENGTH_SHORT).show();
			}else{
				// A JSONException is only printed, and the request is still sent with whatever
				// parameters were added.
				JSONObject getConnectParamJson = ConnectionUtil.getInstance(LoginActivity.this).getGetConnectParamJson();
				try {
					getConnectParamJson.put("telphone", login_telPhone.getText().toString());
					getConnectParamJson.put("password", login_password.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<NameValuePair> postParam = ConnectionUtil.getInstance(LoginActivity.this).getPostConnectParam(getConnectParamJson);
				BaseTask bt = new BaseTask(ddi,
						LoginActivity.this,
						LoginActivity.this.getSupportFragmentManager(),
						"interface_user_login",
						null,
						postParam,
						"interface_user_login");
				// Login replies are never cached, so a stored reply cannot log a user in; tips and
				// a progress indicator are shown.
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(true);
				BaseTask.taskExecute(bt);
				
			}
		}

	};
	
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface(){
		@Override
		public void displayData(String d, boolean isCache,
				String backparams) throws Exception {
			JSONObject data = new JSONObject(d);
			String status = data.optString("status");
			if("200".equals(status)){
				// getJSONObject throws if "obj" is missing; that happens outside the try below, so
				// the exception propagates out of displayData.
				JSONObject u = data.getJSONObject("obj");
				MobileUser user = new MobileUser();
				try{

	                user = MobileUser.getInstanceFromJSON(u.toString());
	                // The password is read from the field when the reply arrives, not when the
	                // request was sent, so edits made in between are what get saved.
	                String pwd = LoginActivity.this.login_password.getText().toString();
					LoginCacheUtil.saveLoginInfo(LoginActivity.this,
							data.optString("token") , 
							user,
							pwd, 
							pwd.length());
					// 用户登录后上传devicetoken个推使用
					GetUIBroadcastReceiver.uploadDeviceToken(LoginActivity.this.getApplicationContext(), LoginCacheUtil.getGetuiDevicetoken(LoginActivity.this.getApplicationContext()));
					// The screen closes only after the login info is saved and the device token
					// upload has been called.
					LoginActivity.this.finish();
				}catch(Exception e){
	                // Any failure while parsing or saving shows login_error and keeps the screen
	                // open.
	                Toast.makeText(LoginActivity.this,LoginActivity.this.getResources().getString(R.string.login_error) , Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else{
                // A non-200 reply shows the server's msg text.
                Toast.makeText(LoginActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
