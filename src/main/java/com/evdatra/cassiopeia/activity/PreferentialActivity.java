/*
 * Lists promotional activities page by page in an XListView, and a tap on a row opens
 * ActivityDetailActivity with that row's id. loadActivity posts the paging parameters held by the
 * shared mConnectionUtil. The loadMore listener advances the page index first and then calls
 * loadActivity again. The ddi callback accepts only the reply for the current page. It rebuilds
 * the list on page 1 and appends on later pages, and it adds the "no data" header when page 1 is
 * empty. Pull-to-load stays enabled only while ConnectionUtil reports a further page.
 * mActivityList is the adapter's backing list, so it is changed in place and followed by
 * notifyDataSetChanged.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.ActivityListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠中心
 */
public class PreferentialActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "ServiceFragment";
	
	LayoutInflater mInflater;
	
	LinearLayout mNodataView;
	
	/**
	 * Shared with mAdapter and never reassigned after onCreate, so in-place changes are what the
	 * adapter draws.
	 */
	List<CaActivity> mActivityList;  //活动列表
	XListView mActivityListView;
	ActivityListAdapter mAdapter;
	
	ConnectionUtil mConnectionUtil;	//上拉

	XListListener mXListListener;
	
	/**
	 * Records whether mNodataView is currently attached as a header, so it is added at most once
	 * and removed only when present.
	 */
	boolean isNotdataAdded = false;
	boolean isLoadMoreAdded = false;
	boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cv_service_fragment);
		setTitle(getResources().getString(R.string.activity_referential));
		mActivityList = new ArrayList<CaActivity>();
		isFirst = true;

		mConnectionUtil = ConnectionUtil.getInstance(true, this);
		mConnectionUtil.setPageSize(ConnectionUtil.DEFUALT_PAGE_SIZE);
		
		// Inflated once with no parent; it is attached as a non-selectable header only when page 1
		// comes back empty.
		mNodataView = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.cv_no_data_tips, null);
		
		mActivityListView = (XListView) findViewById(R.id.activity_listview);
		mAdapter = new ActivityListAdapter(this,0,mActivityList);
		
		mXListListener = new XListListener(this, null, loadMore);
		mActivityListView.setXListViewListener(mXListListener);
		
		// Both gestures start disabled; displayData turns pull-to-load on once totalPage shows
		// another page.
		mActivityListView.setPullRefreshEnable(false);
		mActivityListView.setPullLoadEnable(false);
		
		mActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position counts header rows. Subtracting one maps position 1 to index
				// 0, and the bounds check ignores taps outside the data, such as on a header.
				int position = arg2 - 1;
				if(mActivityList.size() > 0 && position >= 0 && position < mActivityList.size() ){
					Intent intent = new Intent(PreferentialActivity.this, ActivityDetailActivity.class);
					intent.putExtra("id", mActivityList.get(position).getId());
					startActivity(intent);
				}
				
			}							
		});
		mActivityListView.setAdapter(mAdapter);
		mActivityListView.setRecyclerListener(mAdapter);
		mActivityListView.setOnScrollListener(mAdapter);
		loadActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    /**
     * 获取活动信息
     */
    private void loadActivity() {
        // Parameters are read from mConnectionUtil at call time, so the request carries whatever
        // page index gotoNextPage last set.
        BaseTask bt = new BaseTask(ddi,getApplicationContext(), getSupportFragmentManager(), "api_activity_list", null, mConnectionUtil.getPostConnectParam(),"api_activity_list");
        bt.setDoCache(false);
        bt.setDoTips(true);
        bt.setProgress(true);
        BaseTask.taskExecute(bt);
    }
    
    public void showMyDialog(int position){
    }
    /**
     * 加载更多的监听器
     */
    XListListener.ILoadMore loadMore = new XListListener.ILoadMore(){

		@Override
		public void onLoadMore() {
			//在此处获取更多的数据
			mConnectionUtil.gotoNextPage();
			loadActivity();
			
		}
    	
    };
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)throws Exception {
			JSONObject data = new JSONObject(json);
			if (backparams.equals("api_activity_list")) {
				String status = data.optString("status");
				// A reply is applied only when its pageNo is the current page index.
				if (data.optInt("pageNo") == mConnectionUtil.getPageIndex()) {
					if ("200".equals(status)) {
						
						JSONArray activityArray = data.optJSONArray("list");
						// Stored so that hasNextPage below can decide whether more pages remain.
						mConnectionUtil.setTotalPage(data.optInt("totalPage"));
						
						if(activityArray != null && activityArray.length() > 0){
							// Page 1 replaces the current rows and drops the empty-data header;
							// later pages only append.
							if(mConnectionUtil.getPageIndex() == 1){
								mActivityList.clear();
								if(isNotdataAdded){
									mActivityListView.removeHeaderView(mNodataView);
									isNotdataAdded = false;
								}
							}
							for(int i = 0; i < activityArray.length(); i++){
								CaActivity activity = CaActivity.getInstanceFromJSON(activityArray.get(i).toString());
								// Entries that CaActivity fails to parse come back null and are
								// skipped.
								if(activity != null){
									mActivityList.add(activity);
								}
							}
							
						}else{//没有数据
							// An empty later page leaves existing rows untouched; only an empty
							// first page shows the tips header.
							if(mConnectionUtil.getPageIndex() == 1 && !isNotdataAdded){
								mActivityListView.addHeaderView(mNodataView, null, false);
								mNodataView.setVisibility(View.VISIBLE);
								isNotdataAdded = true;
							}
						}
						mAdapter.notifyDataSetChanged();
						
						// Keeping pull-to-load in step with ConnectionUtil stops further load
						// requests after the last page.
						if(mConnectionUtil.hasNextPage()){
							mActivityListView.setPullLoadEnable(true);
						}else{
							mActivityListView.setPullLoadEnable(false);
						}
					} else {
						Toast.makeText(getApplicationContext(),	
								data.optString("reason"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
}
