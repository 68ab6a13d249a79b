/*
 * Lists the signed-in user's cars in a swipe list and lets the user open, add or delete a car.
 * onResume posts the user id to load the list, and ddi fills datalist, which backs the adapter,
 * from the reply. When the reply is empty, ddi shows a no-data view instead. Tapping a row opens
 * the fuel list for that car, and the right title button opens the add form. A row's delete button
 * asks for confirmation, posts the delete and removes the row locally. A single ddi handles both
 * list and delete replies, telling them apart by backparams.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.AlertDialogFragment;
import com.evdatra.cassiopeia.model.Car;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.view.swipelist.BaseSwipeListViewListener;
import com.evdatra.cassiopeia.view.swipelist.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆列表
 * 
 */
public class CarListActivity extends BaseActivity implements View.OnClickListener {

	private SwipeListView carListView;
	private ConnectionUtil mConnectionUtil;
	private LinearLayout rightButton;
	private LinearLayout mNodataView;

	/**
	 * Backing list shared with the adapter. Every row change goes through this list and is
	 * followed by notifyDataSetChanged.
	 */
	private List<Car> datalist = new ArrayList<Car>();

	private CarListAdapter adapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_car_list);

		setTitle(getResources().getString(R.string.car_record));
		setRightButtonView(R.drawable.car_add);
		mConnectionUtil = ConnectionUtil.getInstance(this);

		adapter = new CarListAdapter(this, 0, datalist);
		carListView = (SwipeListView) findViewById(R.id.car_list);
		rightButton = (LinearLayout) findViewById(R.id.right_button);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The offset is the screen width minus the delete_car dimension. For example, a 1080 px
		// screen and a 200 px dimension give 880.
		carListView.setOffsetLeft(width
				- getResources().getDimension(R.dimen.delete_car));

		carListView.setSwipeListViewListener(new CarSwipeListViewListener());

		rightButton.setOnClickListener(this);

		carListView.setAdapter(adapter);

		// A separate view in the layout that showNoData shows in place of the list.
		mNodataView = (LinearLayout) this.findViewById(R.id.no_data_linearlayout);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs every time the screen returns, so a car saved in the add form appears without any
		// extra call.
		loadDataList();
	}

	/**
	 * 获取
	 */
	private void loadDataList() {

		MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
		// With no cached user, the login screen opens and no request is sent.
		if (mobileUser == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			postParam.add(new BasicNameValuePair("userId", String
					.valueOf(mobileUser.getId())));

			BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
					"api_car_list", null, postParam,
					"api_car_list");
			// The list request turns caching on while the delete request does not, and ddi takes
			// cached and fresh replies through the same path.
			bt.setDoCache(true);
			bt.setDoTips(true);
			bt.setProgress(true);
			BaseTask.taskExecute(bt);
		}
	}

	private void deleteCar(int carId) {

		MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
		if (mobileUser == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			// Only the car id is sent. The reply just shows its message in a toast, and the list
			// is not reloaded from it.
			postParam.add(new BasicNameValuePair("carId", String.valueOf(carId)));

			BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
					"api_car_delete", null, postParam,
					"api_car_delete");
			bt.setDoCache(false);
			bt.setDoTips(false);
			bt.setProgress(true);
			BaseTask.taskExecute(bt);
		}
	}

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject jsonObject = new JSONObject(json);
			if (backparams.equals("api_car_list")) {
				if (jsonObject != null
						&& jsonObject.optInt("status") == 200) {
					// The list is cleared before it is filled, so each successful reply replaces
					// all rows rather than appending to them.
					datalist.clear();
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Car car = Car.getInstanceFromJSON(jsonArray
									.getJSONObject(i).toString());
							datalist.add(car);
						}
					}
					if (datalist.size() == 0) {
						showNoData(true);
					} else {
						showNoData(false);
					}
					adapter.notifyDataSetChanged();
					// Closes any swiped-open rows so none stays offset over data that has changed.
					carListView.closeOpenedItems();
				} else {
					Toast.makeText(getApplicationContext(),
							jsonObject.optString("msg"), Toast.LENGTH_LONG)
							.show();
				}

			} else if (backparams.equals("api_car_delete")) {
				Toast.makeText(getApplicationContext(),
						jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_button:
			Intent intent = new Intent(this, CarAddActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * After each call, exactly one of the no-data view and the list is visible.
	 */
	private void showNoData(boolean showNodata) {
		if (showNodata) {
			mNodataView.setVisibility(View.VISIBLE);
			carListView.setVisibility(View.GONE);
		} else {
			mNodataView.setVisibility(View.GONE);
			carListView.setVisibility(View.VISIBLE);
		}
	}

	class CarSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			Intent intent = new Intent(CarListActivity.this,
					FuelListActivity.class);
			// The Car is passed as an Intent extra, which requires it to be Serializable or
			// Parcelable.
			intent.putExtra("car", datalist.get(position));
			CarListActivity.this.startActivity(intent);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive highest first, so each removal leaves the lower indices valid. For
			// example, [5, 2] removes index 5 and then index 2.
			for (int position : reverseSortedPositions) {
				datalist.remove(position);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public class CarListAdapter extends ArrayAdapter<Car> {

		public CarListAdapter(Context context, int resource,
				List<Car> objects) {
			super(context, resource, objects);
		}

		@Override
		public boolean isEnabled(int positon) {
			return true;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Car car = getItem(position);
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// holder caches the child views in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_car, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.name_textview);
				holder.brand = (TextView) convertView
						.findViewById(R.id.brand_textview);
				holder.deleteButton = (LinearLayout) convertView
						.findViewById(R.id.delete_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(car.getCarType());
			holder.brand.setText(car.getCarNo());

			// The listener is set again on every bind, so it captures the car now shown in this
			// row rather than the one from the recycled view.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog message quotes the car type and number, so the user sees which
					// car is about to be deleted.
					AlertDialogFragment adf = AlertDialogFragment.newInstance(
							"删除提示", "删除爱车" + "\"" + car.getCarType() + "-"
									+ car.getCarNo() + "\"" + "的档案，确认删除？",
							"确认", "取消");
					adf.positiveClick = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends the delete for the car bound to this row, which the list may
							// have replaced since. Its row is then removed locally without waiting
							// for the server reply.
							deleteCar(car.getId());
							// Walks backwards so that removals do not shift indices not yet
							// visited, and removes every row whose id matches.
							for (int i = datalist.size() - 1; i >= 0; i--)
								if (datalist.get(i).getId().equals(car.getId()))
									datalist.remove(i);
							adapter.notifyDataSetChanged();
							carListView.closeOpenedItems();
						}
					};
					// The dialog is shown through the activity's fragment manager under a fixed
					// tag.
					adf.show(getSupportFragmentManager(), "程序更新");
				}
			});
			return convertView;
		}
	}

	/**
	 * Declared static, so a holder keeps no reference to the activity.
	 */
	static class ViewHolder {
		TextView name;
		TextView brand;
		LinearLayout deleteButton;
	}
}
