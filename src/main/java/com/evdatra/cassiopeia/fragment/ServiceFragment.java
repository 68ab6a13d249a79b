/*
 * Shows the service screen: a header of category shortcuts above a paged list of activities
 * fetched from the server. onCreateView builds the header and list, then calls loadActivity for
 * the first page. Each response goes through the ddi callback, which fills mActivityList, toggles
 * the no-data header and turns load-more on or off. A load-more request advances mConnectionUtil's
 * page and calls loadActivity again, so that object holds the paging state shared by the request
 * and the response check. Category taps open list screens through onClick.
 */
package com.evdatra.cassiopeia.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.ActivityDetailActivity;
import com.evdatra.cassiopeia.activity.EmergencyCallListActivity;
import com.evdatra.cassiopeia.activity.GasStationListActivity;
import com.evdatra.cassiopeia.adapter.ActivityListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.model.ServiceType;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment implements View.OnClickListener{

	public static final String INTENT_TYPE = "type";
	public static final String TAG = "ServiceFragment";
	
	/**
	 * Category tiles found inside mHeader rather than in the root layout.
	 */
	LinearLayout mCateringLinearLayout;
	LinearLayout mHospitalLinearLayout;
	LinearLayout mBusRepairLinearLayout;
	LinearLayout mDrugStoreLinearLayout;
	LinearLayout mEServiceLinearLayout;
	LinearLayout mGasStationLinearLayout;
	
	/**
	 * Empty-result hint, added as an extra list header only while page 1 has no data.
	 */
	LinearLayout mNodataView;

	LinearLayout mFunctionLinearLayout;
	LinearLayout mHeader;

	
	XListView mActivityListView;
	ActivityListAdapter mAdapter;
	/**
	 * Created once in onCreate and handed to the adapter; displayData edits it and then calls
	 * notifyDataSetChanged.
	 */
	List<CaActivity> mActivityList;
	
	/**
	 * Keeps the no-data header from being added twice and lets it be removed once page 1 returns
	 * items.
	 */
	boolean isNotdataAdded = false;  //是否已经添加了无数据提示
	boolean isLoadMoreAdded = false;
	/**
	 * Reset on every onCreateView so the one-time auto-scroll can run again for each new view.
	 */
	boolean isFirst = true;
	ConnectionUtil mConnectionUtil;
	
	/**
	 * Read from the INTENT_TYPE argument; any value other than 1 triggers the auto-scroll after
	 * the first successful load.
	 */
	int type = 1;
	
	
	XListListener mXListListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityList = new ArrayList<CaActivity>();
	}
	
	LayoutInflater mInflater;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.cv_service_fragment, container,false);
		
		// isFirst is reset here, not in onCreate, because the view can be rebuilt while the
		// fragment instance is kept.
		isFirst = true;
		
		if(getArguments() != null && getArguments().containsKey(INTENT_TYPE)){
			type = getArguments().getInt(INTENT_TYPE);
		}
		
		// Inflated without a parent so it can be attached as a list header instead of into a
		// container.
		mHeader = (LinearLayout) inflater.inflate(R.layout.cv_service_header, null,false);
		
		mConnectionUtil = ConnectionUtil.getInstance(true,getActivity());
		// Sets the page size before the first loadActivity call below.
		mConnectionUtil.setPageSize(ConnectionUtil.DEFUALT_PAGE_SIZE);
		
		
		
		
		mCateringLinearLayout = (LinearLayout) mHeader.findViewById(R.id.catering_linearlayout);
		mHospitalLinearLayout = (LinearLayout) mHeader.findViewById(R.id.hospital_linearlayout);
		mBusRepairLinearLayout = (LinearLayout) mHeader.findViewById(R.id.bus_repair_linearlayout);
		mDrugStoreLinearLayout = (LinearLayout) mHeader.findViewById(R.id.drugstore_linearlayout);
		mEServiceLinearLayout = (LinearLayout) mHeader.findViewById(R.id.emergency_service_linearlayout);
		mGasStationLinearLayout = (LinearLayout) mHeader.findViewById(R.id.gas_station_linearlayout);
		mFunctionLinearLayout = (LinearLayout) mHeader.findViewById(R.id.function_button_linearlayout);
		mNodataView = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		mCateringLinearLayout.setOnClickListener(this);
		mHospitalLinearLayout.setOnClickListener(this);
		mBusRepairLinearLayout.setOnClickListener(this);
		mDrugStoreLinearLayout.setOnClickListener(this);
		mEServiceLinearLayout.setOnClickListener(this);
		mGasStationLinearLayout.setOnClickListener(this);
		
		mActivityListView = (XListView) root.findViewById(R.id.activity_listview);
		
		mAdapter = new ActivityListAdapter(getActivity(), 0, mActivityList);
		mActivityListView.addHeaderView(mHeader, null, false);
		
		// Refresh is passed as null, so pull-to-refresh events are ignored; only load-more is
		// handled.
		mXListListener = new XListListener(getActivity(), null, loadMore);
		mActivityListView.setXListViewListener(mXListListener);
		mActivityListView.setPullRefreshEnable(false);
		
		// Load-more stays off until a response reports that another page exists.
		mActivityListView.setPullLoadEnable(false);
		mActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two list positions are treated as non-data rows, so position 2 maps to
				// mActivityList index 0; a negative or out-of-range index does nothing.
				int index = position - 2;
				if(mActivityList.size() > 0 && index >= 0 && index < mActivityList.size()){
					Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
					intent.putExtra("id", mActivityList.get(index).getId());
					getActivity().startActivity(intent);
				}
			}
		});
		
		mActivityListView.setAdapter(mAdapter);
		
		
		mActivityListView.setRecyclerListener(mAdapter);
		mActivityListView.setOnScrollListener(mAdapter);
		
		mGasStationLinearLayout.setOnClickListener(this);
		mHospitalLinearLayout.setOnClickListener(this);
		mBusRepairLinearLayout.setOnClickListener(this);
		mDrugStoreLinearLayout.setOnClickListener(this);
		mEServiceLinearLayout.setOnClickListener(this);
		mGasStationLinearLayout.setOnClickListener(this);
		
		// Requests the current page; the result comes back asynchronously through ddi.
		loadActivity();
		
		
		
		return root;
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void listScrollTo( int height){
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftTitleButtonGone();
		setTitle(getResources().getString(R.string.service));
	}
	
	@Override
	public void onStop() {
		super.onStop();
	
	}
	
	
	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {
		@Override
		public void onLoadMore() {
			// The page index must advance before the request, because displayData drops any
			// response whose pageNo differs from the current index.
			mConnectionUtil.gotoNextPage();
			loadActivity();
		}
	};
	
	/**
	 * The last argument is a tag that BaseTask hands back as backparams; displayData only
	 * processes responses carrying this tag.
	 */
	private void loadActivity() {
		BaseTask bt = new BaseTask(ddi, getActivity().getApplicationContext(), getFragmentManager(), "api_activity_list", null, mConnectionUtil.getPostConnectParam(), "api_activity_list");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	
	public void showMyDialog(int position){
	}
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface(){
		@Override
		public void displayData(String json, boolean isCache,String backparams) throws Exception {
			JSONObject data = new JSONObject(json);

			if(backparams.equals("api_activity_list")){
			String status = data.optString("status");
			// Drops stale replies: if the index is already 2 when a page-1 reply arrives, the
			// method returns without changing anything.
			if(data.optInt("pageNo") != mConnectionUtil.getPageIndex()){
				return;
			}
			if("200".equals(status)){
				JSONArray activityArray = data.optJSONArray("list");
				mConnectionUtil.setTotalPage(data.optInt("totalPage"));
				if(activityArray != null && activityArray.length() > 0){
					// Only page 1 replaces the list; later pages are appended, so page 2 adds to
					// the items from page 1.
					if(mConnectionUtil.getPageIndex() == 1){
						mActivityList.clear();
						if(isNotdataAdded){
							mActivityListView.removeHeaderView(mNodataView);
							isNotdataAdded = false;
						}
					}
					for (int i = 0; i < activityArray.length(); i++) {
						// Entries that CaActivity cannot parse come back null and are skipped, so
						// the list can be shorter than the array.
						CaActivity activity = CaActivity.getInstanceFromJSON(activityArray.get(i).toString());
						if(activity != null){
							mActivityList.add(activity);
						}
					}
				}else{
					// An empty later page leaves the list as it is; the hint is shown only when
					// the first page is empty.
					if(mConnectionUtil.getPageIndex() == 1 && !isNotdataAdded){
						mActivityListView.addHeaderView(mNodataView, null, false);
						mNodataView.setVisibility(View.VISIBLE);
						isNotdataAdded = true;
					}
				}
				
				mAdapter.notifyDataSetChanged();
				
				// After a 500 ms delay, scrolls down by the height of the function-button row over
				// 100 ms, leaving the category row partly out of view.
				if(isFirst && type != 1){
					
					mActivityListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mActivityListView.smoothScrollBy(mFunctionLinearLayout.getHeight(), 100);
							isFirst = false;
						}
					}, 500);
				}
				
				
				
				// Re-evaluated after every response, using the totalPage value stored above.
				if(mConnectionUtil.hasNextPage()){
					mActivityListView.setPullLoadEnable(true);
				}else{
					mActivityListView.setPullLoadEnable(false);
				}
			}else{
				// Any status other than the string "200" shows the server's reason text and leaves
				// the list untouched.
				Toast.makeText(getActivity(), data.optString("reason"), Toast.LENGTH_SHORT).show();
			}
			}
		}
	};

	
	@Override
	public void onClick(View v) {
		// Five tiles open the same list screen and differ only in the serviceType extra; the
		// emergency tile uses its own screen and ignores this intent.
		Intent intent = new Intent(getActivity(), GasStationListActivity.class);
		switch (v.getId()) {
		case R.id.gas_station_linearlayout:
			intent.putExtra("serviceType", ServiceType.GAS_STATION);
			getActivity().startActivity(intent);
			break;
		case R.id.catering_linearlayout:
			intent.putExtra("serviceType", ServiceType.CATERING);
			getActivity().startActivity(intent);
			break;
		case R.id.hospital_linearlayout:
			intent.putExtra("serviceType", ServiceType.HOSPITAL);
			getActivity().startActivity(intent);
			break;
		case R.id.bus_repair_linearlayout:
			intent.putExtra("serviceType", ServiceType.BUSREPAIR);
			getActivity().startActivity(intent);
			break;
		case R.id.drugstore_linearlayout:
			intent.putExtra("serviceType", ServiceType.DRUG_STORE);
			getActivity().startActivity(intent);
			break;
		case R.id.emergency_service_linearlayout:
			Intent eIntent = new Intent(getActivity(),EmergencyCallListActivity.class);
			getActivity().startActivity(eIntent);
			break;
		}
	}
	
}
