/*
 * Shows the signed-in user's score coupons in a pull-to-refresh XListView, one page at a time.
 * onResume and pull-to-refresh reset ConnectionUtil's page index to 1, and load-more advances it.
 * loadDataList then posts userId, pageNo and pageSize to api_scorecoupon_list. The ddi handler
 * updates the total score, replaces or appends datalist, toggles a no-data header, and turns
 * load-more on or off. Tapping a row opens ScoreCouponDetailsActivity with that coupon.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.ScoreCouponListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.Scorecoupon;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCouponActivity extends BaseActivity {

	private XListView ScoreCouponList;
	private LinearLayout mNodataView;
	private XListListener mListListener;
	private ConnectionUtil mConnectionUtil;
	private ScoreCouponListAdapter adapter;
	private TextView  total_score;
	/**
	 * True while mNodataView is attached as a list header. This keeps it from being added twice,
	 * and lets the next non-empty first page remove it.
	 */
	boolean isNotdataAdded = false;
	boolean isLoadMoreAdded = false;
	/**
	 * The adapter holds this same list, so every change is followed by notifyDataSetChanged.
	 */
	private List<Scorecoupon> datalist=new ArrayList<Scorecoupon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorecoupon);
		setTitle(getResources().getString(R.string.score_list));
		mConnectionUtil = ConnectionUtil.getInstance(this);
		total_score=(TextView) this.findViewById(R.id.total_score);
		total_score.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		adapter = new ScoreCouponListAdapter(this, 0,
				datalist);
		ScoreCouponList = (XListView) this.findViewById(R.id.scorecoupon_list);
		ScoreCouponList.setAdapter(adapter);

		// Inflated without a parent; it is shown only when attached as a list header.
		mNodataView = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cv_no_data_tips, null);

		mListListener = new XListListener(this, refresh, loadMore);
		ScoreCouponList.setXListViewListener(mListListener);
		ScoreCouponList.setRecyclerListener(adapter);
		ScoreCouponList.setOnScrollListener(adapter);
		ScoreCouponList.setPullRefreshEnable(true);
		// Load-more stays off until a reply shows another page exists.
		ScoreCouponList.setPullLoadEnable(false);
		
		ScoreCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goScoreCouponDetails(position);
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start as well as on every return to this screen, so the list is always
		// rebuilt from page 1.
		mConnectionUtil.setPageIndex(1);
		loadDataList();
	}

	XListListener.IRefresh refresh = new XListListener.IRefresh() {
		@Override
		public void onRefresh() {
			mConnectionUtil.setPageIndex(1);
			loadDataList();
		}
	};

	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {
		@Override
		public void onLoadMore() {
			// For example, page 2 becomes 3. The request then reads the new index back from
			// mConnectionUtil.
			mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
			loadDataList();
		}
	};
    //进行网络请求
	private void loadDataList() {
		MobileUser  mobileUser = LoginCacheUtil.getMobileUser(this);
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this)
				.getGetConnectParamJson();
		try {
			getConnectParamJson.put("userId", mobileUser.getId());
			// Page number and size are sent as strings.
			getConnectParamJson.put("pageNo", mConnectionUtil.getPageIndex()+ "");
			getConnectParamJson.put("pageSize", mConnectionUtil.getPageSize()+ "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this)
				.getPostConnectParam(getConnectParamJson);

		BaseTask bt =new BaseTask(ddi, this,getSupportFragmentManager(),
				"api_scorecoupon_list",null,postParam, "api_scorecoupon_list");
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		
		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			// An empty reply only stops the refresh spinner and stamps the time; the list is left
			// as it was.
			if (TextUtility.isEmpty(json)) {
				ScoreCouponList.stopRefresh();
				ScoreCouponList.setRefreshTime(new Date().toLocaleString());
			} else {
				JSONObject jsonObject = new JSONObject(json);
				if (backparams.equals("api_scorecoupon_list")) {
					if (200==jsonObject.optInt("status")) {
						ScoreCouponList.stopRefresh();
						ScoreCouponList.setRefreshTime(new Date().toLocaleString());
						// Replies whose pageIndex differs from the current index are dropped. For
						// example, a late page-2 reply that arrives after a refresh has reset the
						// index to 1 is ignored.
						if (jsonObject.optInt("pageIndex") == mConnectionUtil.getPageIndex()) {
							mConnectionUtil.setTotalPage(jsonObject.optInt("totalPage"));
							//设置积分总数
							total_score.setText(String.format(getResources().getString(R.string.total_score), jsonObject.optInt("totalScore")));
							JSONArray jsonArray = jsonObject.optJSONArray("list");
						
							if (null != jsonArray && jsonArray.length() > 0) {

								// A first page replaces the list and removes the no-data header.
								// Later pages append to what is already shown.
								if (mConnectionUtil.getPageIndex() == 1) {
									datalist.clear();
									if (isNotdataAdded 	) {
										ScoreCouponList.removeHeaderView(mNodataView);
										isNotdataAdded = false;
									}
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									Scorecoupon mc=Scorecoupon.getInstanceFromJSON(jsonArray
									.getJSONObject(i).toString());
									datalist.add(mc);
								}
								adapter.notifyDataSetChanged();
							
							} else if (mConnectionUtil.getPageIndex() == 1
									&& !isNotdataAdded) {
								if (jsonObject.optInt("pageIndex") == 1) {
									datalist.clear();
								}
								adapter.notifyDataSetChanged();
								// Passing false makes the no-data header non-selectable.
								ScoreCouponList.addHeaderView(mNodataView, null, false);
								mNodataView.setVisibility(View.VISIBLE);
								isNotdataAdded = true;
							}
							// hasNextPage relies on the totalPage just stored and on the current
							// page index.
							if (mConnectionUtil.hasNextPage()) {
								ScoreCouponList.setPullLoadEnable(true);
							}else {
								ScoreCouponList.setPullLoadEnable(false);
							}
						}
				   }
				}
			}
		}
    
};
	
	private void goScoreCouponDetails(int position){
		// Positions from the list are one ahead of datalist indexes, so position 1 maps to
		// datalist.get(0). Positions outside the list, such as 0, are ignored.
		int pos=position-1;
		if (pos<0||pos>=datalist.size())
		{
			return;
		}
		Intent intent=new Intent(this, ScoreCouponDetailsActivity.class);
		// Passed under the key obj, which ScoreCouponDetailsActivity reads back.
		intent.putExtra("obj", datalist.get(pos));
		startActivity(intent);
	}
}
