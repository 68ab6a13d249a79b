/*
 * Form screen that adds a car for the signed-in user. Tapping save validates both fields, then
 * sends the user id, the trimmed name as carType and the trimmed brand as carNo. ddi shows the
 * server message and closes the screen only when the status is 200.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加车辆
 *
 */
public class CarAddActivity extends BaseActivity implements View.OnClickListener {

	private ConnectionUtil mConnectionUtil;
	private EditText nameEditText;
	private EditText brandEditText;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_car_add);
		nameEditText = (EditText) findViewById(R.id.name_edittext);
		brandEditText = (EditText) findViewById(R.id.brand_edittext);
		saveButton = (Button) findViewById(R.id.save_btn);
		// The activity itself is the click listener, and onClick dispatches on the view id.
		saveButton.setOnClickListener(this);
		
		setTitle(getResources().getString(R.string.car_add));
		mConnectionUtil = ConnectionUtil.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Checks the name before the brand and toasts the first blank one. Returns true only when both
	 * hold more than spaces.
	 */
	private boolean verify() {
		String name = nameEditText.getText().toString();
		String brand = brandEditText.getText().toString();
		if (TextUtils.isEmpty(name.trim())) {
			Toast.makeText(getApplicationContext(), R.string.input_car_name,
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (TextUtils.isEmpty(brand.trim())) {
			Toast.makeText(getApplicationContext(), R.string.input_car_brand,
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Nothing is sent when verify fails. With no cached user, it opens the login screen instead
	 * and leaves the form as it is.
	 */
	private void saveCar() {
		if (verify()) {
			MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
			if (mobileUser == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				List<NameValuePair> postParam = new ArrayList<NameValuePair>();
				// The name field is sent as carType and the brand field as carNo, each trimmed the
				// same way verify checked them.
				postParam.add(new BasicNameValuePair("userId", String
						.valueOf(mobileUser.getId())));
				postParam.add(new BasicNameValuePair("carType", nameEditText
						.getText().toString().trim()));
				postParam.add(new BasicNameValuePair("carNo", brandEditText
						.getText().toString().trim()));

				// displayData matches backparams against this last argument.
				BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
						"api_car_save", null, postParam,
						"api_car_save");
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(true);
				BaseTask.taskExecute(bt);
			}
		}
	}

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			// The reply is parsed first, so a body that is not JSON throws out of displayData
			// before any toast appears.
			JSONObject jsonObject = new JSONObject(json);
			if (backparams.equals("api_car_save")) {
				if (jsonObject != null
						&& jsonObject.optInt("status") == 200) {
					Toast.makeText(getApplicationContext(),
							jsonObject.optString("msg"), Toast.LENGTH_LONG)
							.show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							jsonObject.optString("msg"), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Only the save button is handled, and any other id falls through to default.
		case R.id.save_btn:
			saveCar();
			break;
		default:
			break;
		}
	}
}
