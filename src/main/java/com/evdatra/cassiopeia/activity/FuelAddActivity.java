/*
 * Screen for adding or editing one fuel-up record (odometer reading, amount paid, unit price,
 * volume and oil grade) and posting it to the server. onCreate reads an optional existing record
 * and the car from the intent, wires listeners and requests the oil grade list. The reply fills
 * mOils and, in edit mode, preselects the record's grade. Picking a grade in SelectOilWindow sets
 * selectOil and copies its price into the price field, and leaving the money, price or volume
 * field derives the third value from the other two. Saving checks the fields, needs a cached
 * logged-in user, and closes the screen once the server reports status 200.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.SelectOilWindow;
import com.evdatra.cassiopeia.model.Car;
import com.evdatra.cassiopeia.model.CarFuel;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.Oilno;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FuelAddActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener{

	/**
	 * Intent extra key for an existing CarFuel; when present the screen edits that record instead
	 * of adding a new one.
	 */
	public static final String INTENT_FULE = "fuel";
	public static final String INTENT_CAR = "car";

	private EditText fuel_course_edittext;
	private Button saveButton;
	private EditText fuel_money_edittext;
	private EditText fuel_price_edittext;
	private EditText fuel_volume_edittext;
	private ConnectionUtil mConnectionUtil;
	private TextView fuel_type_textview;
	/**
	 * Oil grade picked by the user or preselected for an edited record; verify refuses to save
	 * while it is null.
	 */
	private Oilno selectOil;
	
	Car mCar;
	/**
	 * Null means add mode; otherwise its id is sent as "id" on save and its values prefill the
	 * fields.
	 */
	CarFuel mCarFuel;
	/**
	 * Last values parsed from the money, price and volume fields, kept between onFocusChange
	 * calls; a field whose text does not parse keeps its previous value here.
	 */
	BigDecimal mMoney,mPrice,mVolume;
	
	DecimalFormat numFormat = new DecimalFormat();
	/**
	 * Pattern that forces two decimals on every number shown, so 40 becomes "40.00" and 100/3
	 * becomes "33.33".
	 */
	String rate = "0.00";
	List<Oilno> mOils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_add);
		// Only the record extra is optional; the car is read from the extras unconditionally
		// below, and a failure there is only logged.
		if (getIntent().hasExtra(INTENT_FULE))
			mCarFuel = (CarFuel) getIntent().getSerializableExtra(INTENT_FULE);
		mOils=new ArrayList<Oilno>();
		numFormat.applyPattern(rate);
		try {
			mCar = (Car) getIntent().getExtras().getSerializable(INTENT_CAR);

		} catch (Exception e) {
			e.printStackTrace();
		}

		fuel_type_textview = (TextView) findViewById(R.id.fuel_type_textview);
		fuel_course_edittext =  (EditText) findViewById(R.id.fuel_course_edittext);
		fuel_money_edittext =  (EditText) findViewById(R.id.fuel_money_edittext);
		fuel_price_edittext =  (EditText) findViewById(R.id.fuel_price_edittext);
		fuel_volume_edittext =  (EditText) findViewById(R.id.fuel_volume_edittext);
		saveButton = (Button) findViewById(R.id.save_btn);

		fuel_type_textview.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		if (mCarFuel == null)
			setTitle(getResources().getString(R.string.add_fuel));
		else
			setTitle(getResources().getString(R.string.eidt_fuel));
		mConnectionUtil = ConnectionUtil.getInstance(this);
		// The grade list is requested before initView fills the numbers, and the grade itself is
		// selected only when the list reply arrives.
		loadOilNoList();
		fuel_money_edittext.setOnFocusChangeListener(this);
		fuel_price_edittext.setOnFocusChangeListener(this);
		fuel_volume_edittext.setOnFocusChangeListener(this);
		fuel_course_edittext.setOnClickListener(this);
		fuel_money_edittext.setOnClickListener(this);
		fuel_price_edittext.setOnClickListener(this);
		fuel_volume_edittext.setOnClickListener(this);
		initView();
	}

	private void initView(){
		if(mCarFuel!=null){
			// Fills all four fields from the edited record; the grade label is set later by
			// selectOil once mOils is loaded.
			fuel_course_edittext.setText(numFormat.format(mCarFuel.getCourseNum()));
			fuel_money_edittext.setText(numFormat.format(mCarFuel.getFuelMonney()));
			fuel_price_edittext.setText(numFormat.format(mCarFuel.getFuelPrice()));
			fuel_volume_edittext.setText(numFormat.format(mCarFuel.getFuelVolume()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 校验加油记录的输入
	 */

	private boolean verify() {
		// The checks run in a fixed order (course, money, price and grade, volume), and only the
		// first failure shows a toast. A field holding only spaces counts as empty.
		boolean valid=true;
		String corse= fuel_course_edittext.getText().toString();
		String money=  fuel_money_edittext.getText().toString();
		String price=fuel_price_edittext.getText().toString();
		String volume= fuel_volume_edittext.getText().toString();
		if (TextUtils.isEmpty(corse) || TextUtils.isEmpty(corse.trim())) {
			valid=false;
			Toast.makeText(getApplicationContext(), R.string.input_course, Toast.LENGTH_LONG).show();
		}else if (TextUtils.isEmpty(money) || TextUtils.isEmpty(money.trim())) {
			valid=false;
			Toast.makeText(getApplicationContext(),R.string.input_fee, Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(price) || TextUtils.isEmpty(price.trim())
				|| selectOil == null) {
			valid=false;
			Toast.makeText(getApplicationContext(),
					R.string.input_fuel_type, Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(volume) || TextUtils.isEmpty(volume.trim())) {
			valid=false;
			Toast.makeText(getApplicationContext(),
					R.string.input_volume, Toast.LENGTH_LONG).show();
		}
		return valid;
	}

	/**
	 * 从服务器端获取油品列表
	 */
	private void loadOilNoList() {
		// Builds the default request parameters from ConnectionUtil. The reply comes back through
		// ddi tagged "api_oilno_list", the last constructor argument.
		JSONObject params = ConnectionUtil.getInstance(this)
				.getGetConnectParamJson();
		List<NameValuePair> param = ConnectionUtil.getInstance(this)
				.getPostConnectParam(params);
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
				"api_oilno_list", null, param, "api_oilno_list");
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);

	}

	/**
	 * 提交，保存一条加油记录
	 */
	private void savefuel() {
		// Runs the focus-leave calculation for the field still being edited, so its derived
		// partner is up to date before verify reads the texts.
		View focusView = getCurrentFocus();
		if (focusView != null)
			onFocusChange(focusView, false);
		if (verify()) {
			// 获取MobileUser
			MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
			// Without a cached user the record is not sent and the login screen opens instead.
			if (mobileUser == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// Blocks repeat taps while the request is running; displayData re-enables the
				// button when the "api_fuel_save" reply arrives.
				saveButton.setClickable(false);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", String
						.valueOf(mobileUser.getId())));
				// The field texts are sent as typed, not as the parsed BigDecimal values.
				param.add(new BasicNameValuePair("courseNum", fuel_course_edittext
						.getText().toString()));
				param.add(new BasicNameValuePair("fuelMonney",
						fuel_money_edittext.getText().toString()));
				param.add(new BasicNameValuePair("fuelPrice",
						fuel_price_edittext.getText().toString()));
				param.add(new BasicNameValuePair("fuelVolume",
						fuel_volume_edittext.getText().toString()));
				param.add(new BasicNameValuePair("oilId", String.valueOf(selectOil
						.getId())));
				param.add(new BasicNameValuePair("carId", String
						.valueOf(mCar.getId())));
				if (mCarFuel != null)
					param.add(new BasicNameValuePair("id", String
							.valueOf(mCarFuel.getId())));

				BaseTask bt = new BaseTask(ddi, this,
						getSupportFragmentManager(), "api_fuel_save", null,
						param, "api_fuel_save");
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(true);
				BaseTask.taskExecute(bt);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			savefuel();
			break;
		case R.id.fuel_type_textview:
			// Opens the grade picker over the current mOils; its choice comes back through
			// selectItem.
			SelectOilWindow oilWindow = new SelectOilWindow(selectItem, this,mOils);
			oilWindow.show();
			break;
		case R.id.fuel_course_edittext:
			// The four input fields only show a hint when no grade has been picked yet; they do
			// not block typing.
			if (selectOil == null)
				Toast.makeText(getApplicationContext(), "请先选择油品",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.fuel_money_edittext:
			if (selectOil == null)
				Toast.makeText(getApplicationContext(), "请先选择油品",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.fuel_price_edittext:
			if (selectOil == null)
				Toast.makeText(getApplicationContext(), "请先选择油品",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.fuel_volume_edittext:
			if (selectOil == null)
				Toast.makeText(getApplicationContext(), "请先选择油品",
						Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String resultString,
				boolean fromcache, String backparams) throws Exception {
			// Replies are routed by backparams, which echoes the tag each BaseTask was created
			// with. A status other than 200 shows the server's msg.
			JSONObject json = new JSONObject(resultString);
			if (backparams.equals("api_fuel_save")) {
				// Re-enables the save button before checking the status, so the user can retry
				// after a failure.
				saveButton.setEnabled(true);
				saveButton.setClickable(true);
				if (json == null || !(json.optInt("status") == 200)) {
					Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_LONG).show();
					finish();
				}

			} else if (backparams.equals("api_oilno_list")) {
				// 请求列表数据
				mOils.clear();
				if (json == null || !(json.optInt("status") == 200)) {
					Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					JSONArray names = json.optJSONArray("list");
					for (int i = 0; i < names.length(); i++) {
						Oilno oil = Oilno
								.getInstanceFromJSON(names.getJSONObject(i)
										.toString());
						mOils.add(oil);
					}
					// In edit mode the stored grade is selected only after the list exists,
					// because selectOil searches mOils.
					if(mCarFuel!=null)
						selectOil(mCarFuel.getOilId());

				}
			}

		}
	};
	
	SelectOilWindow.ISelectItem selectItem = new SelectOilWindow.ISelectItem() {

		@Override
		public void onItemSelected(String id, String oilName) {

			// An empty id or name clears the selection, and the label and price field are reset
			// below.
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(oilName)) {
				selectOil = null;
			} else {
				try{
					// If the id is not numeric the exception is only logged and the previous
					// selectOil stays.
					selectOil(Integer.valueOf(id));
				}catch(NumberFormatException nfe){
					nfe.printStackTrace();
				}
			}
				
			if(selectOil!=null){
				fuel_type_textview.setText(selectOil.getOilName());
				fuel_price_edittext.setText(numFormat.format(selectOil.getPrice()));
			}else{
				fuel_type_textview.setText(R.string.input_fuel_type);
				fuel_price_edittext.setText("");
			}
		}
		
	};
	
	/**
	 * Makes all four inputs focusable in touch mode, then searches mOils for a matching id. If
	 * nothing matches, selectOil and the label keep their previous values.
	 */
	private void selectOil(int id){
		fuel_course_edittext.setFocusableInTouchMode(true);
		fuel_course_edittext.setFocusable(true);
		fuel_money_edittext.setFocusable(true);
		fuel_money_edittext.setFocusableInTouchMode(true);
		fuel_price_edittext.setFocusable(true);
		fuel_price_edittext.setFocusableInTouchMode(true);
		fuel_volume_edittext.setFocusable(true);
		fuel_volume_edittext.setFocusableInTouchMode(true);
		for (Oilno oilno:mOils){
			if (oilno.getId()==id){
				selectOil = oilno;
				fuel_type_textview.setText(selectOil.getOilName());
				break;
			}
		}
	}

	
	// 离开输入框时根据金额、单价、油量中的两项计算第三项
	@Override
	public void onFocusChange(View view, boolean hasfoucs) {
		// All three fields are parsed on every focus change, but the switch recalculates only when
		// a field loses focus.
		String moneyStr = fuel_money_edittext.getText().toString();
		String priceStr= fuel_price_edittext.getText().toString();
		String volumeStr = fuel_volume_edittext.getText().toString();
		
		
		try{
			mMoney=BigDecimal.valueOf(Double.valueOf(moneyStr));
		}catch(Exception e){}
		try{
			mPrice=BigDecimal.valueOf(Double.valueOf(priceStr));
		}catch(Exception e){}
		try{
			mVolume=BigDecimal.valueOf(Double.valueOf(volumeStr));
		}catch(Exception e){}
		
		switch (view.getId()) {
		case R.id.fuel_money_edittext:
			// Money leaving focus gives volume = money / price. For example, 300 / 7.5 = 40 is
			// shown as "40.00". A zero price is skipped to avoid dividing by zero.
			if (!hasfoucs && mMoney!=null && mPrice!=null && mPrice.compareTo(BigDecimal.ZERO)!=0) {
				mVolume = mMoney.divide(mPrice, MathContext.DECIMAL128);
				fuel_volume_edittext.setText(numFormat.format(mVolume));
			}
			break;
		case R.id.fuel_price_edittext:
			if (!hasfoucs && mPrice!=null && mVolume!=null && mVolume.compareTo(BigDecimal.ZERO)!=0) {
				// Price leaving focus gives money = price × volume. For example, 7.5 × 40 is shown
				// as "300.00".
				mMoney = mPrice.multiply(mVolume);
				fuel_money_edittext.setText(numFormat.format(mMoney));
			}
			break;
		case R.id.fuel_volume_edittext:
			if (!hasfoucs && mMoney!=null && mMoney.compareTo(BigDecimal.ZERO)!=0 &&
			mVolume!=null && mVolume.compareTo(BigDecimal.ZERO)!=0) {
				// Volume leaving focus gives price = money / volume. For example, 300 / 40 is
				// shown as "7.50". DECIMAL128 keeps non-terminating quotients from throwing.
				mPrice = mMoney.divide(mVolume, MathContext.DECIMAL128);
				fuel_price_edittext.setText(numFormat.format(mPrice));
			}
			break;
		default:
			break;
		}
	}

}
