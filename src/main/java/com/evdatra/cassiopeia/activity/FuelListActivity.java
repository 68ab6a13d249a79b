/*
 * Shows one car's fuel records as a paged list, with distance, cost and consumption totals above
 * it, all fetched from "api_fuel_list". onResume resets the page index on the shared
 * ConnectionUtil to 1 and requests, and the load-more callback bumps it and requests again. The
 * ddi callback accepts only replies whose pageIndex matches that current index, then refreshes the
 * totals and either replaces (page 1) or extends (later pages) datalist. It also shows or hides
 * the empty-state header and the load-more footer. Tapping the add button or the final record
 * opens FuelAddActivity for this car.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.CarFuelListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.Car;
import com.evdatra.cassiopeia.model.CarFuel;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.TotalCarFuel;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FuelListActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * True while mNodataView is attached as a list header, so the callback adds it at most once
	 * and removes it only when it is really there.
	 */
	boolean isNotdataAdded = false;
	boolean isLoadMoreAdded = false;
	
	public static final String INTENT_CAR = "car";
	
	public static final String TAG = "FuelListActivity";
	
	private XListView carFuelList;
	private CarFuelListAdapter adapter;
	/**
	 * Handed to the adapter in onCreate and only ever changed in place (clear/add), never
	 * reassigned, so notifyDataSetChanged is enough to redraw.
	 */
	private List<CarFuel> datalist = new ArrayList<CarFuel>();
	private ConnectionUtil mConnectionUtil;
	private LinearLayout mNodataView;
	private XListListener mListListener;
	
	private TextView total_course_textview;
	private TextView total_cast_textview;
	private TextView consumption_textview;
	private LinearLayout rightButton;
	private TextView car_type_textview;
	private TextView car_no_textview;

	TotalCarFuel totalCarFuel;
	Car car;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_fuel_list);
		// 初始化值
		car_type_textview = (TextView) findViewById(R.id.car_type_textview);
		car_no_textview = (TextView) findViewById(R.id.car_no_textview);
		
		total_course_textview = (TextView) findViewById(R.id.total_course_textview);
		total_cast_textview = (TextView) findViewById(R.id.total_cast_textview);
		consumption_textview = (TextView) findViewById(R.id.consumption_textview);
		rightButton = (LinearLayout) findViewById(R.id.right_button);
		setRightButtonView(R.drawable.fuel_add);
		rightButton.setOnClickListener(this);
		// The car is read only when the extra is present; the cast sits inside the try, so an
		// extra of another type is logged and leaves car null with the labels untouched.
		if (getIntent().getExtras().containsKey(INTENT_CAR)) {
			try {
				car = (Car) getIntent().getExtras().get(INTENT_CAR);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(car != null) {
				car_type_textview.setText(car.getCarType());
				car_no_textview.setText(car.getCarNo());
			}
		}
		
		
		setTitle(getResources().getString(R.string.fuel_info));
		mConnectionUtil = ConnectionUtil.getInstance(this);

		adapter = new CarFuelListAdapter(this, 0, datalist);
		carFuelList = (XListView) findViewById(R.id.car_fuel_list);
		carFuelList.setAdapter(adapter);
		
		// 设置空数据提示
		mNodataView  = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cv_no_order_tips, null);


		// No refresh callback is wired here, only load-more.
		mListListener = new XListListener(this, null, loadMore);
		carFuelList.setXListViewListener(mListListener);
		carFuelList.setRecyclerListener(adapter);
		carFuelList.setOnScrollListener(adapter);
		// Both start disabled; the callback turns load-more on once it knows another page exists.
		carFuelList.setPullRefreshEnable(false);
		carFuelList.setPullLoadEnable(false);
		carFuelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of datalist indices, e.g. position 3 is datalist
				// index 2.
				int index = position - 1;
				// Only the last record opens, and only once no further page exists. Example: 5
				// records on one page, tapping position 5 gives index 4 == size-1, so it opens
				// FuelAddActivity with that record as "fuel" and its id as the string extra "id".
				if(index == datalist.size()-1&&!mConnectionUtil.hasNextPage()) {
					Bundle bundle = new Bundle();
					bundle.putString("id", "" + datalist.get(index).getId());
					Intent intent = new Intent(FuelListActivity.this,
							FuelAddActivity.class);
					intent.putExtra("fuel", datalist.get(datalist.size()-1));
					intent.putExtra(INTENT_CAR, car);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	XListListener.IRefresh refresh = new XListListener.IRefresh() {

		@Override
		public void onRefresh() {
			// Starts over from the first page.
			mConnectionUtil.setPageIndex(1);
			loadDataList();
		}
	};

	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {

		@Override
		public void onLoadMore() {
			// The page index lives in the ConnectionUtil instance, so the callback's page check
			// sees this new value, e.g. 2 becomes 3.
			mConnectionUtil.setPageIndex((mConnectionUtil.getPageIndex() + 1));
			loadDataList();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including back from FuelAddActivity, reloads from page 1 so
		// new or edited records appear.
		mConnectionUtil.setPageIndex(1);
		loadDataList();
	}
	
	private void loadDataList() {
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
		// Without a cached user the login screen opens and no request is sent.
		if (mobileUser == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			String url = "api_fuel_list";
			ConnectionUtil.getInstance(this).getGetConnectParamJson();

			// Sent as form fields: carId, userId, pageNo and pageSize, the last two taken from
			// ConnectionUtil.
			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			postParam.add(new BasicNameValuePair("carId", String.valueOf(car
					.getId())));
			postParam.add(new BasicNameValuePair("userId", String
					.valueOf(mobileUser.getId())));
			postParam.add(new BasicNameValuePair("pageNo", String
					.valueOf(mConnectionUtil.getPageIndex())));
			postParam.add(new BasicNameValuePair("pageSize", String
					.valueOf(mConnectionUtil.getPageSize())));

			// The endpoint name is also passed as backparams, which displayData compares to route
			// the reply.
			BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
					url, null, postParam, url);
			bt.setDoCache(false);
			bt.setDoTips(true);
			// 仅第一页时显示进度
			if (mConnectionUtil.getPageIndex() == 1) {
				bt.setProgress(true);
			} else {
				bt.setProgress(false);
			}

			BaseTask.taskExecute(bt);
		}
	}

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {

			JSONObject jsonObject = new JSONObject(json);

			// Any status other than 200 only shows the server's "msg" as a toast; list and totals
			// stay as they were.
			if (jsonObject.optInt("status") == 200) {

				if (backparams.equals("api_fuel_list")) {
					// Drops stale replies, e.g. a late page-1 answer arriving after load-more has
					// moved the index to 2.
					if (jsonObject.optInt("pageIndex") == mConnectionUtil
							.getPageIndex()) {
						mConnectionUtil.setTotalPage(jsonObject
								.optInt("pages"));
						// Totals are parsed from the whole response object on every accepted page.
						totalCarFuel = TotalCarFuel.getInstanceFromJSON(jsonObject.toString());
						initToal();
						JSONArray jsonArray = jsonObject.optJSONArray("list");
						if (jsonArray != null && jsonArray.length() > 0) {
							// Page 1 replaces the list and removes the empty-state header; later
							// pages append below what is already shown.
							if (mConnectionUtil.getPageIndex() == 1) {
								// 清空原纪录
								datalist.clear();
								if (isNotdataAdded) {
									carFuelList
											.removeHeaderView(mNodataView);
									isNotdataAdded = false;
								}
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								CarFuel carFuel = CarFuel.getInstanceFromJSON(jsonArray
										.getJSONObject(i).toString());
								datalist.add(carFuel);
							}

							adapter.notifyDataSetChanged();

						} else if ((mConnectionUtil.getPageIndex() == 1)
								&& !isNotdataAdded) {
							if (jsonObject.optInt("pageIndex") == 1) {
								// 清空原纪录
								datalist.clear();
							}
							adapter.notifyDataSetChanged();
							carFuelList
									.addHeaderView(mNodataView, null, false);

							mNodataView.setVisibility(View.VISIBLE);
							isNotdataAdded = true;
						}
						// Re-evaluated after each accepted page, so the footer disappears once the
						// last page has been loaded.
						if (mConnectionUtil.hasNextPage()) {
							carFuelList.setPullLoadEnable(true);
						} else {
							carFuelList.setPullLoadEnable(false);
						}
					}

				}

			} else {

				Toast.makeText(getApplicationContext(),
						jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
			}

		}

	};
	
	/**
	 * Does nothing when the totals failed to parse; distance and money go through String.valueOf,
	 * consumption is shown as returned.
	 */
	private void initToal() {
		if(totalCarFuel != null) {
			total_course_textview.setText(String.valueOf(totalCarFuel.getTotalDistance()));
			total_cast_textview.setText(String.valueOf(totalCarFuel.getTotalMoney()));
			consumption_textview.setText(totalCarFuel.getAverageConsumption());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Unlike the row click, no "fuel" extra is sent, so FuelAddActivity receives only the
			// car.
			Intent intent = new Intent(this, FuelAddActivity.class);
			intent.putExtra(INTENT_CAR, car);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
}
