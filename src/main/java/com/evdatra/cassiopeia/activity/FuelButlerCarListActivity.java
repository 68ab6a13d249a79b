/*
 * Shows the logged-in user's cars with each car's fuel consumption, and tapping a row opens
 * FuelListActivity for that car under the "car" extra. The list is requested again in every
 * onResume, so it is refreshed each time the screen returns to the foreground. Loading needs a
 * cached MobileUser and opens LoginActivity without one. A successful reply replaces datalist,
 * which the adapter shares, and switches between the list and the no-data view.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.Car;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FuelButlerCarListActivity  extends BaseActivity implements View.OnClickListener{
    
	private ListView carListView;
	private ConnectionUtil mConnectionUtil;
	private CarListAdapter adapter;
	private LinearLayout mNodataView;
	/**
	 * The same list object backs the adapter, so clearing and refilling it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<Car> datalist=new ArrayList<Car>();
	private LinearLayout rightButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_butler_car_list);
		setTitle(getResources().getString(R.string.car_list));
		mConnectionUtil=ConnectionUtil.getInstance(this);
		// The resource id 0 is never used for inflation, because getView inflates its own row
		// layout.
		adapter = new CarListAdapter(this, 0, datalist);
		carListView=(ListView) findViewById(R.id.car_list);
		rightButton = (LinearLayout) findViewById(R.id.right_button);
		carListView.setAdapter(adapter);
		mNodataView=(LinearLayout)findViewById(R.id.no_data_linearlayout);
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FuelButlerCarListActivity.this,FuelListActivity.class);
				// Passes the tapped Car itself, taken from datalist at the row position, which
				// matches the adapter's item order.
				intent.putExtra("car", datalist.get(position));
				startActivity(intent);
			}
		});
	}
	
	 @Override
	protected void onResume() {
		 super.onResume();
		 // Reloading here rather than in onCreate also refreshes the list after the user returns
		 // from a screen opened by this one.
		 loadDataList();
	 }

	 BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

 		@Override
		public void displayData(String resultString, boolean fromcache,String backparams) throws Exception {
 			
 			JSONObject json = new JSONObject(resultString);
			if (backparams.equals("api_car_list")) {
				// Any status other than 200 only shows the server's msg, leaving the current rows
				// untouched.
				if (json == null || !(json.optInt("status") == 200)) {
					Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_LONG).show();

				} else {
					// The list is cleared only on success. An absent or empty "list" array then
					// leads to the no-data view.
					datalist.clear();
					JSONArray carArray = json.optJSONArray("list");
					if (carArray != null && carArray.length() > 0) {
						for (int i = 0; i < carArray.length(); i++) {
							Car car = Car.getInstanceFromJSON(carArray.getJSONObject(i).toString());
							datalist.add(car);
						}
					}
					if(datalist.size()==0)
						showNoData(true);
					else
						showNoData(false);
					adapter.notifyDataSetChanged();
				}
			}
 					
 			
 		}
 	};
	
	
	private void loadDataList() {
		
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
		if (mobileUser == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			
			List<NameValuePair> param=new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId",String.valueOf(mobileUser.getId())));
			// The reply reaches ddi tagged "api_car_list", the tag the handler checks.
			BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),"api_car_list", null,param, "api_car_list");
			bt.setDoCache(true);
			bt.setDoTips(true);
			bt.setProgress(true);
			BaseTask.taskExecute(bt); 
			
		}
		    
	}

	/**
	 * Shows exactly one of the two views: the no-data panel or the car list.
	 */
	private void showNoData(boolean showNodata){
		if(showNodata){
			mNodataView.setVisibility(View.VISIBLE);
			carListView.setVisibility(View.GONE);
		}else{
			mNodataView.setVisibility(View.GONE);
			carListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		}
	}

	static class ViewHolder {
		TextView carno;
		TextView fuel_consumption;
		LinearLayout deleteButton;
	}
	
	public class CarListAdapter extends ArrayAdapter<Car> {

		public CarListAdapter(Context context, int resource,List<Car> objects) {
			super(context, resource, objects);
			
		}
		
		@Override
		public boolean isEnabled(int positon) {
			return true;
		}
		
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {

			Car car=getItem(position);
			ViewHolder viewholder;
			// A new row is inflated only when no recycled view is offered. A recycled view already
			// carries its ViewHolder as its tag, which saves the findViewById lookups.
			if (convertview == null) {
				convertview = LayoutInflater.from(getContext()).inflate(R.layout.list_item_fuel_butler_car,null);
	            viewholder = new ViewHolder();
	            viewholder.carno =(TextView) convertview.findViewById(R.id.carno_textview);
	            viewholder.fuel_consumption =(TextView) convertview.findViewById(R.id.fuel_consumption_textview);
	    		convertview.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertview.getTag();
			}
			
			// Every call rewrites both texts, because a recycled row still shows the previous
			// car's values.
			viewholder.carno.setText(car.getCarNo());
			viewholder.fuel_consumption.setText(car.getConsumption());
			return convertview;
		}

		
	}

}
