/*
 * Shows the signed-in user's score records as a paged pull-to-refresh list, with the total score
 * above the list. onResume and a pull-down reset the page index in ConnectionUtil to 1, and a
 * pull-up advances it. Each of these paths then calls loadDataList, which posts the phone number
 * and page to the server. The reply comes back through ddi, which checks the page and then
 * replaces or appends rows in datalist, the list the adapter shows. It also toggles a no-data
 * header and turns pull-up on only while another page exists.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.AllScoreListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.Score;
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

/**
 * 所有积分记录
 *
 */
public class AllScoreActivity extends BaseActivity {

	private XListView myAllScoreList;

	private LinearLayout mNodataView;
	private XListListener mListListener;
	private ConnectionUtil mConnectionUtil;
	/**
	 * True while mNodataView is attached as a list header, so the header is added once and removed
	 * once.
	 */
	boolean isNotdataAdded = false;
	boolean isLoadMoreAdded = false;
	private TextView all_score;

	/**
	 * This is the same list instance the adapter is built on, so rows change by mutating this list
	 * and then calling notifyDataSetChanged.
	 */
	private List<Score> datalist = new ArrayList<Score>();
	private AllScoreListAdapter adapter;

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
			// The index is raised before the request, so the reply for the next page passes the
			// page check in ddi. For example, after page 2 is loaded, a pull-up asks for page 3.
			mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
			loadDataList();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_score);
		setTitle(getResources().getString(R.string.score_mark));

		// initialize connection util
		mConnectionUtil = ConnectionUtil.getInstance(this);

		// initialize all score
		all_score = (TextView) findViewById(R.id.all_score);
		adapter = new AllScoreListAdapter(this, 0, datalist);
		myAllScoreList = (XListView) findViewById(R.id.all_score_list);
		myAllScoreList.setAdapter(adapter);
		LayoutInflater systemService = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can later be added as a list header when the first page
		// comes back empty.
		mNodataView = (LinearLayout) systemService.inflate(
				R.layout.cv_no_data_tips, null);
		mListListener = new XListListener(this, refresh, loadMore);
		myAllScoreList.setXListViewListener(mListListener);
		// The adapter also serves as the recycler and scroll listener, so it has to implement both
		// list callbacks.
		myAllScoreList.setRecyclerListener(adapter);
		myAllScoreList.setOnScrollListener(adapter);
		myAllScoreList.setPullRefreshEnable(true);
		// Pull-up stays off until a reply reports that another page exists.
		myAllScoreList.setPullLoadEnable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads every time the activity comes to the foreground, from page 1, which replaces
		// the rows.
		mConnectionUtil.setPageIndex(1);
		loadDataList();
	}

	/**
	 * 获取
	 */
	private void loadDataList() {

		MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this)
				.getGetConnectParamJson();
		try {
			getConnectParamJson.put("telphone", mobileUser.getTelphone());
			getConnectParamJson.put("pageNo", "" + mConnectionUtil.getPageIndex());
			// Page values are sent as strings. A JSONException is only printed, and the request is
			// still sent with whatever fields were already set.
			getConnectParamJson.put("pageSize", "" + mConnectionUtil.getPageSize());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this)
				.getPostConnectParam(getConnectParamJson);
		// displayData compares backparams with this last argument, so the two strings must stay
		// the same.
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
				"api_all_score_list", null, postParam,
				"api_all_score_list");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);

	}

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			// An empty reply only stops the refresh spinner and stamps the time, and the current
			// rows are kept.
			if (TextUtility.isEmpty(json)) {
				myAllScoreList.stopRefresh();
				myAllScoreList.setRefreshTime(new Date().toLocaleString());
			} else {
				JSONObject jsonObject = new JSONObject(json);
				if (backparams.equals("api_all_score_list")) {
					if (200 == jsonObject.optInt("status")) {
						myAllScoreList.stopRefresh();
						myAllScoreList.setRefreshTime(new Date().toLocaleString());
						
						// Drops a reply whose page differs from the current index. For example, a
						// page 2 reply that arrives after a refresh reset the index to 1 is
						// ignored. A reply without pageIndex reads as 0 and is also dropped. The
						// spinner has already been stopped by this point.
						if(jsonObject.optInt("pageIndex")!=mConnectionUtil.getPageIndex()){
							return;
						}

						mConnectionUtil.setTotalPage(jsonObject
								.optInt("totalPage"));
						String totalScore = jsonObject.optString("totalScore");
						all_score.setText(totalScore);

						JSONArray jsonArray = jsonObject.optJSONArray("list");
						if (jsonArray != null && jsonArray.length() > 0) {
							// Page 1 replaces all rows and detaches the no-data header, while
							// later pages append to the list.
							if (mConnectionUtil.getPageIndex() == 1) {
								datalist.clear();
								if (isNotdataAdded) {
									myAllScoreList.removeHeaderView(mNodataView);
									isNotdataAdded = false;
								}
							}

							for (int i = 0; i < jsonArray.length(); i++) {
								Score score = Score
										.getInstanceFromJSON(jsonArray
												.getJSONObject(i).toString());
								datalist.add(score);
							}
							adapter.notifyDataSetChanged();
						} else {
							// An empty first page clears the rows and shows the header once, but
							// an empty later page changes nothing.
							if (mConnectionUtil.getPageIndex() == 1
									&& !isNotdataAdded) {
								if(jsonObject.optInt("pageIndex")==1){
									datalist.clear();
								}
								adapter.notifyDataSetChanged();
								myAllScoreList.addHeaderView(mNodataView, null,
										false);
								mNodataView.setVisibility(View.VISIBLE);
								isNotdataAdded = true;
							}
						}
						// Checked after totalPage is stored from this reply, so the pull-up state
						// always matches the latest response.
						if (mConnectionUtil.hasNextPage()) {
							myAllScoreList.setPullLoadEnable(true);
						} else {
							myAllScoreList.setPullLoadEnable(false);
						}
					} else {
						myAllScoreList.stopRefresh();
					}
				}
			}
		}
	};

}
