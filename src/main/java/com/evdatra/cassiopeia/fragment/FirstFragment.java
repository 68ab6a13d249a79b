/*
 * Builds the home screen: a row of function buttons sized to the screen width, an advertising
 * banner, and two lists of news items and activities. onCreate starts the request for both lists
 * once, and each onCreateView draws the lists held so far and starts a new banner request. Both
 * requests report to the shared ddi callback, which parses the response and either refills
 * mConsultList and mActivityList and redraws them or feeds the banner. Clicks on buttons and rows
 * open other screens, and some of them send a logged-out user to login instead.
 */
package com.evdatra.cassiopeia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.ActivityDetailActivity;
import com.evdatra.cassiopeia.activity.CarListActivity;
import com.evdatra.cassiopeia.activity.FirstFrameActivity;
import com.evdatra.cassiopeia.activity.GasStationListActivity;
import com.evdatra.cassiopeia.activity.InformationDetailActivity;
import com.evdatra.cassiopeia.activity.LoginActivity;
import com.evdatra.cassiopeia.activity.MyScoreCouponActivity;
import com.evdatra.cassiopeia.activity.PreferentialActivity;
import com.evdatra.cassiopeia.activity.SystemInfoActivity;
import com.evdatra.cassiopeia.model.AdvertisingModel;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.model.Consult;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.ServiceType;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.DeviceInfoUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.view.MyAdvertising;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "FirstFragment";
	/**
	 * Banner created in onCreateView; ddi hands it each parsed advertising list.
	 */
	MyAdvertising myAdvert;
	LinearLayout mFunctionButtonLayout, mGasStationLinearLayout, mScoreLinearLayout, mActivityLinearLayout, mCarListLinearLayout,
	mConsultContainer,mActivityContainer, mAboutCompany,mMoreConsultLinearLayout,mMoreActivityLinearLayout;
	/**
	 * Created once in onCreate and filled only by ddi, so the items survive when the view is
	 * rebuilt.
	 */
	List<Consult> mConsultList;
	List<CaActivity> mActivityList;

	LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists must exist before loadFirstData, because the display methods read them even
		// when no response has arrived yet.
		mConsultList = new ArrayList<Consult>();
		mActivityList = new ArrayList<CaActivity>();
		loadFirstData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.cv_first_fragment, container, false);

		mFunctionButtonLayout = (LinearLayout) root.findViewById(R.id.function_button_linearlayout);
		mGasStationLinearLayout = (LinearLayout) root.findViewById(R.id.gas_station_linearlayout);
		mScoreLinearLayout = (LinearLayout) root.findViewById(R.id.emergency_call_linearlayout);
		mActivityLinearLayout = (LinearLayout) root.findViewById(R.id.activity_linearlayout);
		mCarListLinearLayout = (LinearLayout) root.findViewById(R.id.e_card_linearlayout);
		mMoreConsultLinearLayout = (LinearLayout) root.findViewById(R.id.first_more_consult_linearlayout);
		mMoreActivityLinearLayout = (LinearLayout) root.findViewById(R.id.first_more_activity_linearlayout);
		mConsultContainer = (LinearLayout) root.findViewById(R.id.consult_container);
		mActivityContainer = (LinearLayout) root.findViewById(R.id.activity_container);
		mAboutCompany = (LinearLayout) root.findViewById(R.id.about_company);
		// A view made again for this fragment shows the lists that its first request filled.
		displayConsultList();
		displayActivityList();

		initFunctionButtonHeight();

		mGasStationLinearLayout.setOnClickListener(this);
		mScoreLinearLayout.setOnClickListener(this);
		mActivityLinearLayout.setOnClickListener(this);
		mCarListLinearLayout.setOnClickListener(this);
		mMoreConsultLinearLayout.setOnClickListener(this);
		mMoreActivityLinearLayout.setOnClickListener(this);
		mAboutCompany.setOnClickListener(this);

		FrameLayout adv = (FrameLayout) root.findViewById(R.id.first_advertising_container);
		// Inflated with no parent, so its root layout attributes are not applied; it is then
		// attached to the frame.
		myAdvert = (MyAdvertising) inflater.inflate(R.layout.cv_advertising,
				null);
		adv.addView(myAdvert);
		adv.invalidate();
		// Runs on every new view, unlike loadFirstData, so the banner is requested again each time
		// the view is rebuilt.
		loadAdvertList();

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initFunctionButtonHeight() {
		// Screen width minus 20 pixels, split four ways with integer division: a 1080-pixel screen
		// gives (1080 - 20) / 4 = 265, a 720-pixel screen gives 175.
		int buttonHeight = (DeviceInfoUtil.getScreenWidth(getActivity()) - 20) / 4;
		LinearLayout.LayoutParams gblp = (LinearLayout.LayoutParams) mFunctionButtonLayout.getLayoutParams();
		gblp.height = buttonHeight;
		mFunctionButtonLayout.setLayoutParams(gblp);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Requests the news and activity lists with cache, tips and progress enabled; ddi picks out
	 * the answer by comparing backparams with api_index_tops.
	 */
	private void loadFirstData() {
		JSONObject json = ConnectionUtil.getInstance(getActivity())
				.getGetConnectParamJson();
		List<NameValuePair> postParam = ConnectionUtil.getInstance(
				getActivity()).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, getActivity().getApplicationContext(), getFragmentManager(),
				"api_index_tops", null, postParam, "api_index_tops");
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Requests the banner list with cache on but without tips or progress; ddi picks out its
	 * answer by comparing backparams with api_index_ads.
	 */
	public void loadAdvertList() {
		JSONObject json = ConnectionUtil.getInstance(getActivity()).getGetConnectParamJson();
		try {
			// The field is put into json before the post params are built from it, so it is sent;
			// a JSONException only leaves it out.
			json.put("deviceTpye", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity()).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, getActivity().getApplicationContext(),
				getFragmentManager(), "api_index_ads", null, postParam,
				"api_index_ads");
		bt.setDoCache(true);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Single callback for both requests. Only a status equal to the string "200" is parsed; any
	 * other status shows the server's reason in a toast and changes nothing. A backparams value
	 * matching neither tag is ignored.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject data = new JSONObject(json);
			String status = data.optString("status");
			if ("200".equals(status)) {
				if (backparams.equals("api_index_tops")) {
					JSONArray consultArray = data.optJSONArray("consultlist");
					JSONArray activityArray = data.optJSONArray("activitylist");
					// Cleared before filling, so each response replaces the previous rows instead
					// of appending to them.
					mConsultList.clear();
					mActivityList.clear();
					if (consultArray != null && consultArray.length() > 0) {
						for (int i = 0; i < consultArray.length(); i++) {
							// Elements whose parse yields null are skipped, so an array of 5 with
							// one bad entry gives 4 rows.
							Consult consult = Consult.getInstanceFromJSON(consultArray.get(i).toString());
							if (consult != null) {
								mConsultList.add(consult);
							}
						}
					}
					if (activityArray != null && activityArray.length() > 0) {
						for (int i = 0; i < activityArray.length(); i++) {
							CaActivity activity = CaActivity.getInstanceFromJSON(activityArray.get(i).toString());
							if (activity != null) {
								mActivityList.add(activity);
							}
						}
					}
					displayConsultList();
					displayActivityList();
				} else if (backparams.equals("api_index_ads")) {
					// A missing or empty array still reaches the banner, as an empty list.
					List<AdvertisingModel> advertList = new ArrayList<AdvertisingModel>();
					JSONArray advertArray = data.optJSONArray("list");
					if (advertArray != null && advertArray.length() > 0) {
						for (int i = 0; i < advertArray.length(); i++) {
							JSONObject obj = advertArray.optJSONObject(i);
							advertList.add(AdvertisingModel.jsonToModel(obj));
						}
					}

					myAdvert.dataChange(advertList, getFragmentManager(), true);
				}
			} else {
				Toast.makeText(getActivity(), data.optString("reason"), Toast.LENGTH_SHORT).show();
			}

		}
	};

	private void displayConsultList() {
		// Removing the old rows first keeps the repeated calls, from onCreateView and from ddi,
		// from stacking duplicates.
		mConsultContainer.removeAllViewsInLayout();
		if (mConsultList.size() > 0) {
			for (final Consult consult : mConsultList) {
				// One row per item, inflated from the shared item layout with no parent.
				LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_first_top_message, null);
				final ImageView image = (ImageView) view.findViewById(R.id.top_message_imageview);
				TextView titleTextView = (TextView) view.findViewById(R.id.title_textview);
				TextView dateTextView = (TextView) view.findViewById(R.id.date_textview);
				TextView summaryTextView = (TextView) view.findViewById(R.id.summary_textview);
				titleTextView.setText(consult.getTitle());
				dateTextView.setText(getDateString(consult.getShowCreateTime()));
				summaryTextView.setText(consult.getBrief());

				// Only a path is stored for news icons, so PIC_URL is prepended; with no icon, or
				// if loading fails, the row keeps the image from its layout.
				if (!TextUtility.isEmpty(consult.getIcon())) {
					ImageLoader.getInstance().loadImage(Constants.PIC_URL + consult.getIcon(),
							new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_height),
									getResources().getDimensionPixelSize(R.dimen.head_pic_height)),
									new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// Sets the bitmap on the row's image captured above, not on
									// the view the loader passes in.
									image.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
						// The detail screen receives the item's id under the key "id".
						intent.putExtra("id", consult.getId());
						getActivity().startActivity(intent);
					}
				});
				mConsultContainer.addView(view);
			}
		}
	}

	private void displayActivityList() {
		mActivityContainer.removeAllViewsInLayout();
		if (mActivityList.size() > 0) {
			for (final CaActivity activity : mActivityList) {
				LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_first_top_message, null);
				final ImageView image = (ImageView) view.findViewById(R.id.top_message_imageview);
				TextView titleTextView = (TextView) view.findViewById(R.id.title_textview);
				TextView dateTextView = (TextView) view.findViewById(R.id.date_textview);
				TextView summaryTextView = (TextView) view.findViewById(R.id.summary_textview);
				titleTextView.setText(activity.getTitle());
				dateTextView.setText(getDateString(activity.getShowendTime()));
				summaryTextView.setText(activity.getBrief());
				// The default image is set before loading, so a missing icon or a failed load
				// still shows it.
				image.setImageResource(R.drawable.default_activity);
				if (!TextUtility.isEmpty(activity.getIcon())) {
					// Unlike news icons, the activity icon is used as a full address with no
					// prefix.
					ImageLoader.getInstance().loadImage(activity.getIcon(),
							new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_height),
									getResources().getDimensionPixelSize(R.dimen.head_pic_height)),
									new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									image.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
						intent.putExtra("id", activity.getId());
						getActivity().startActivity(intent);
					}
				});
				mActivityContainer.addView(view);
			}
		}
	}


	public void showMyDialog(int position) {

	}

	@Override
	public void onClick(View v) {
		// The cached user is read on each click; null means logged out and sends the score and car
		// buttons to the login screen.
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(getActivity());
		Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
		switch (v.getId()) {
		case R.id.gas_station_linearlayout:
			Intent gasIntent = new Intent(getActivity(), GasStationListActivity.class);
			gasIntent.putExtra("serviceType", ServiceType.GAS_STATION);
			getActivity().startActivity(gasIntent);
			break;
		case R.id.emergency_call_linearlayout:
			if (mobileUser == null) {
				startActivity(loginIntent);
			} else {
				Intent scoreCouponIntent = new Intent(getActivity(), MyScoreCouponActivity.class);
				getActivity().startActivity(scoreCouponIntent);
			}
			break;
		// Both the activity button and the more-activities link open the same screen.
		case R.id.activity_linearlayout:
		case R.id.first_more_activity_linearlayout:
			Intent intent = new Intent(getActivity(), PreferentialActivity.class);
			startActivity(intent);
			break;
		case R.id.e_card_linearlayout:
			if (mobileUser == null) {
				startActivity(loginIntent);
			} else {
				Intent carListIntent = new Intent(getActivity(), CarListActivity.class);
				getActivity().startActivity(carListIntent);
			}
			break;
		case R.id.first_more_consult_linearlayout:
			((FirstFrameActivity) getActivity()).showInformation();
			break;
		case R.id.about_company:
			Intent intentSystem = new Intent(getActivity(), SystemInfoActivity.class);
			startActivity(intentSystem);
			break;

		}
	}

	/**
	 * Keeps at most the first 10 characters: a value TextUtility.isEmpty accepts becomes null, a
	 * 19-character value is cut to characters 0 to 9, and shorter values pass through unchanged.
	 */
	private String getDateString(String date) {
		if (TextUtility.isEmpty(date)) {
			date = null;
		} else if (date.length() > 10) {
			date = date.substring(0, 10);
		}
		return date;
	}

}
