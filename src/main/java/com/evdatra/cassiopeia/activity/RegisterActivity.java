/*
 * Registers a user by mobile phone number. Tapping count_textview asks AVOSCloud to send an SMS
 * verification code; on success, a 60-second countdown disables the view. The register button
 * validates the form, captures phone and password into fields, and has AVOSCloud verify the SMS
 * code. Only on success does it call register(), which posts the account fields. On status "200",
 * ddi starts a login request with the captured values. loginddi then caches the returned token and
 * user through LoginCacheUtil and closes the screen. The automatic login and the cached password
 * both rely on phone and password having been captured at click time.
 */
package com.evdatra.cassiopeia.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.TextUtility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity {
	private EditText telphone, pwd, confirm_password, security_code_edittext;
	private TextView count_textview;
	/**
	 * Set when the register button passes its checks' first step and reused afterwards for the
	 * automatic login and the cached login info.
	 */
	private String phone = "", password = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_register);
		setTitle(getResources().getString(R.string.register));
		telphone = (EditText) findViewById(R.id.reg_telPhone);
		pwd = (EditText) findViewById(R.id.reg_password);
		confirm_password = (EditText) findViewById(R.id.reg_confirm_password);
		security_code_edittext = (EditText) findViewById(R.id.security_code_edittext);
		count_textview=(TextView) findViewById(R.id.count_textview);
		Button btn = (Button) findViewById(R.id.register_btn);
		btn.setOnClickListener(register_button);
		count_textview.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String phoneNumber = telphone.getText().toString();
				 // The number must be non-empty and pass TextUtility.isMobilePhone before any SMS
				 // request is made.
				 if(!TextUtils.isEmpty(phoneNumber) && TextUtility.isMobilePhone(phoneNumber)){				 
					 AVOSCloud.requestSMSCodeInBackground(phoneNumber, null, "短信验证", 10,
						      new RequestMobileCodeCallback() {
						        @Override
						        public void done(AVException e) {
						          if (e == null) {				
						        	Toast.makeText(getApplicationContext(),"验证码已发送，请收到后提交注册", Toast.LENGTH_LONG).show();
						        	// 60 000 ms total with 1 000 ms ticks: onTick shows the
						        	// seconds left and onFinish re-enables the view.
						        	MyCount count=new MyCount(60 * 1000, 1*1000);
						        	// Disabled until the countdown finishes, so a second request
						        	// cannot be started in the meantime.
						        	count_textview.setClickable(false);
						        	count_textview.setEnabled(false);
						        	count.start();
						          } else {				
						        	Toast.makeText(getApplicationContext(),"验证码发送失败，请重试", Toast.LENGTH_LONG).show();
						          }
						        }
						      });
				 }else{
					 Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
				 }
				
			}
		});
		LinearLayout l=(LinearLayout) findViewById(R.id.backgroundLayout);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeInputKeyboard(v);
			}
		});
	}

	/**
	 * 注册
	 */
	private void register() {
		// Base parameters come from getGetConnectParamJson; the phone number is sent as both
		// telphone and loginName.
		JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			json.put("telphone", telphone.getText().toString());
			json.put("loginName", telphone.getText().toString());
			json.put("pwd", pwd.getText().toString());
		} catch (JSONException e) {e.printStackTrace();}
		List<NameValuePair> params = ConnectionUtil.getInstance(this).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi,this, getSupportFragmentManager(), "interface_user_regist", null, params,"interface_user_regist");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)throws Exception {
			JSONObject data = new JSONObject(json);
			String status = data.optString("status");
			// Any status other than "200" shows the server's "msg" and stops the flow.
			if ("200".equals(status)) {
				Toast.makeText(RegisterActivity.this,
						getResources().getString(R.string.register_success),
						Toast.LENGTH_SHORT).show();
				
				// Login is built from the phone and password fields captured at click time, not
				// from the current edit-text contents.
				JSONObject loginJson = ConnectionUtil.getInstance(RegisterActivity.this).getGetConnectParamJson();
				try {
					loginJson.put("telphone", phone);
					loginJson.put("password", password);
				} catch (JSONException e) {e.printStackTrace();}
				List<NameValuePair> params = ConnectionUtil.getInstance(RegisterActivity.this).getPostConnectParam(loginJson);
				BaseTask bt = new BaseTask(loginddi,RegisterActivity.this, getSupportFragmentManager(), "interface_user_login", null, params,"interface_user_login");
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(true);
				BaseTask.taskExecute(bt);
				
			} else {
				Toast.makeText(RegisterActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	BaseTask.DisplayDataInterface loginddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)throws Exception {
			JSONObject data = new JSONObject(json);
			String status = data.optString("status");
			if ("200".equals(status)) {//登录成功
				// getJSONObject throws when "obj" is missing; this happens outside the inner try,
				// so that exception leaves displayData.
				JSONObject u = data.getJSONObject("obj");
				MobileUser mobileUser = new MobileUser();
				try {
					 // If parsing or saving throws, login_error is shown and the screen stays
					 // open; finish runs only after the save succeeds.
					 mobileUser = MobileUser.getInstanceFromJSON(u.toString());
					 // The plain password and its length are passed to the login cache together
					 // with the token and the parsed user.
					 LoginCacheUtil.saveLoginInfo(RegisterActivity.this, data.optString("token"), mobileUser, password, password.length());
						finish();
					} catch (Exception e) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}	
			} else {
				Toast.makeText(RegisterActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	

	View.OnClickListener register_button = new View.OnClickListener() {
		public void onClick(View v) {
			phone=telphone.getText().toString();
			password=pwd.getText().toString();
			// Checks run in order and stop at the first failure: phone, SMS code, password,
			// confirmation, then the match between the two passwords.
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_telphone), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(security_code_edittext.getText().toString())){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_security_code), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(pwd.getText().toString())){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_password), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(confirm_password.getText().toString())){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_confirm_password), Toast.LENGTH_SHORT).show();
			}else if(!pwd.getText().toString().equals(confirm_password.getText().toString())){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_confirm_password_error), Toast.LENGTH_SHORT).show();
			}else{
				// The code is checked against the phone by AVOSCloud. register() runs only when
				// the callback reports no error; otherwise the exception's message is shown.
				AVOSCloud.verifyCodeInBackground(security_code_edittext.getText().toString(), phone, new AVMobilePhoneVerifyCallback() {
					@Override
	                public void done(AVException e) {
	                    if (e == null) {
	                    	register();
	                    } else {
	                    	Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
	                    }
	                }
				});
			}
		}
	};
	/**
	 * Countdown that drives the label and enabled state of count_textview while a code request is
	 * pending.
	 */
	class MyCount extends CountDownTimer{   
	       public MyCount(long millisInFuture, long countDownInterval) {   
	           super(millisInFuture, countDownInterval);   
	       }   
   
	       @Override   
	       public void onFinish() {   
	           count_textview.setText("获得验证码");   
	           count_textview.setClickable(true);   
	           count_textview.setEnabled(true);   
	       }   
   
	       @Override   
	       public void onTick(long millisUntilFinished) {   
	           // Integer division truncates, so 59 400 ms remaining displays as 59.
	           count_textview.setText("请等待"+millisUntilFinished /1000+"秒");   
	       }   
	};  
}
