/*
 * Resets a forgotten password in two stages: AVOSCloud first checks the SMS code for the phone
 * number, and only when that succeeds does resetPassword post the phone and new password to the
 * api_user_reset_pwd endpoint through BaseTask, with ddi handling the reply. The register button
 * handler stores phone and password in fields that resetPassword reads later, from inside the
 * asynchronous verify callback. A separate label requests the SMS code. After each successful
 * request, a CountDownTimer disables that label for sixty seconds.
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

public class ResetPasswordActivity extends BaseActivity {
	private EditText telphone, pwd, confirm_password, security_code_edittext;
	private TextView count_textview;
	/**
	 * Both fields start empty. They are overwritten on every press of the register button, even
	 * when validation then fails, so resetPassword sends whatever was captured on the last click.
	 */
	private String phone = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		setTitle("找回密码");

		telphone = (EditText) findViewById(R.id.reg_telPhone);
		pwd = (EditText) findViewById(R.id.reg_password);
		confirm_password = (EditText) findViewById(R.id.reg_confirm_password);
		security_code_edittext = (EditText) findViewById(R.id.security_code_edittext);
		count_textview = (TextView) findViewById(R.id.count_textview);
		Button btn = (Button) findViewById(R.id.register_btn);
		btn.setOnClickListener(register_button);
		count_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local shadows the phone field, so requesting a code never changes what
				// resetPassword later sends.
				final String phone = telphone.getText().toString();
				// A code is requested only for a non-empty number that passes
				// TextUtility.isMobilePhone; anything else just shows a toast.
				if (!TextUtils.isEmpty(phone) && TextUtility.isMobilePhone(phone)) {
					AVOSCloud.requestSMSCodeInBackground(phone, null, "短信验证",
							10, new RequestMobileCodeCallback() {
								@Override
								public void done(AVException e) {
									if (e == null) {
										Toast.makeText(getApplicationContext(),
												"验证码已发送，请收到后提交注册", Toast.LENGTH_LONG).show();
										// 60000 ms in total, ticking every 1000 ms. Disabling the
										// label until MyCount.onFinish stops a second request
										// during that window.
										MyCount count = new MyCount(60000, 1000);
										count_textview.setClickable(false);
										count_textview.setEnabled(false);
										count.start();
									} else {
										Toast.makeText(getApplicationContext(),
												"验证码发送失败，请重试", Toast.LENGTH_LONG).show();
									}
								}
							});
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		LinearLayout l = (LinearLayout) findViewById(R.id.backgroundLayout);
		l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeInputKeyboard(v);
			}
		});
	}

	/**
	 * Inner timer that drives count_textview. It is an inner class, so it can reach the activity's
	 * views directly.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and makes it clickable again, so another code can be requested.
			count_textview.setText("获得验证码");
			count_textview.setClickable(true);
			count_textview.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates. For example, 45300 ms left shows 请等待45秒.
			count_textview.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Checks run in a fixed order: phone, code, password, confirmation, then match. Only the first
	 * failure is reported, and no request is made. Here the phone is only checked for emptiness,
	 * not for format.
	 */
	View.OnClickListener register_button = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			phone = telphone.getText().toString();
			password = pwd.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(ResetPasswordActivity.this,
						getResources().getString(R.string.register_no_telphone), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(security_code_edittext.getText()
					.toString())) {
				Toast.makeText(ResetPasswordActivity.this, "请输入验证码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd.getText().toString())) {
				Toast.makeText(ResetPasswordActivity.this,
						getResources().getString(R.string.register_no_password), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(confirm_password.getText().toString())) {
				Toast.makeText(ResetPasswordActivity.this,
						getResources().getString(R.string.register_no_confirm_password),
						Toast.LENGTH_SHORT).show();
			} else if (!pwd.getText().toString()
					.equals(confirm_password.getText().toString())) {
				Toast.makeText(ResetPasswordActivity.this,
						getResources().getString(R.string.register_confirm_password_error),
						Toast.LENGTH_SHORT).show();
			} else {
				// The server checks the code against the captured phone. On failure, the
				// AVException message is shown and no reset request is sent.
				AVOSCloud.verifyCodeInBackground(security_code_edittext
						.getText().toString(), phone,
						new AVMobilePhoneVerifyCallback() {
							@Override
							public void done(AVException e) {
								if (e == null) {
									resetPassword();
								} else {
									Toast.makeText(ResetPasswordActivity.this,
											e.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			}
		}
	};

	/**
	 * Starts from ConnectionUtil's base parameter JSON and adds telphone and pwd. A JSONException
	 * is only printed, so the request is still posted with whatever was added.
	 */
	private void resetPassword() {
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this)
				.getGetConnectParamJson();
		try {
			getConnectParamJson.put("telphone", phone);
			getConnectParamJson.put("pwd", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this)
				.getPostConnectParam(getConnectParamJson);

		// The last argument is the backparams tag passed back to ddi. Caching is off, tips are on,
		// and a progress indicator is shown while the reset runs.
		BaseTask bt =new BaseTask(ddi, this,getSupportFragmentManager(),
				"api_user_reset_pwd",null,postParam, "api_user_reset_pwd");
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	/**
	 * Status is compared as the string "200". On success the screen closes. Otherwise the server's
	 * msg is shown, which is empty if the reply has none. Malformed JSON makes displayData throw.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		
		public void displayData(String json,boolean isCache,String backparams) throws Exception
		 {
	    	JSONObject data = new JSONObject(json);
	    	String status = data.optString("status");
	    	if ("200".equals(status)) {
	    		 Toast.makeText(ResetPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
	    		 finish();
	    	}else{
	    		String msg=data.optString("msg");
	    		Toast.makeText(ResetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
	    	} 
		 }
	
    };
    /**
     * Turns a login reply into a cached session. It stores the token, the parsed MobileUser, the
     * password and its length through LoginCacheUtil, then closes the screen.
     */
    BaseTask.DisplayDataInterface loginddi = new BaseTask.DisplayDataInterface() {
	    	
		public void displayData(String json,boolean isCache,String backparams) throws Exception
		 {
			JSONObject data = new JSONObject(json);
			String  status = data.optString("status");
			if ("200".equals(status) ) {
				// getJSONObject sits outside the try, so a reply with status 200 but no obj makes
				// displayData throw instead of showing login_error.
				JSONObject u = data.getJSONObject("obj");
				MobileUser  user = new MobileUser();
				try {
					user = MobileUser.getInstanceFromJSON(u.toString());
					LoginCacheUtil.saveLoginInfo(ResetPasswordActivity.this,data.optString("token"), user,password,password
							.length());
					finish();
				} catch (Exception e) {
					Toast.makeText(ResetPasswordActivity.this,
							getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
					
			}else {
				Toast.makeText(ResetPasswordActivity.this, data.optString("msg"),Toast.LENGTH_SHORT).show();
					
			}
		 }
		};
}
