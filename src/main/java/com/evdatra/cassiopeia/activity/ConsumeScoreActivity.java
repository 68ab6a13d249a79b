/*
 * Screen listing the user's point records page by page in a pull-to-refresh XListView. The page
 * number, page size and total pages are kept in mConnectionUtil. Refresh and onResume reset it to
 * page 1, and load-more advances it by one. loadDataList posts the user's phone number with the
 * page number and size, and ddi handles the reply. Page 1 replaces the rows, later pages append,
 * and an empty first page shows a no-data header. Load-more is enabled only while hasNextPage
 * reports more pages.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.ConsumeScoreListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 积分页面
 * File：ConsumeScoreActivity.java
 */
public class ConsumeScoreActivity extends BaseActivity {

    private XListView myConsumeScoreList;
    private ConnectionUtil mConnectionUtil;
    private LinearLayout mNodataView;
    private XListListener mListListener;
    /**
     * Tracks whether mNodataView is currently a list header. This keeps it from being added twice
     * and lets it be removed once rows arrive.
     */
    boolean isNotdataAdded = false;
    boolean isLoadMoreAdded = false;
    /**
     * Backs the adapter. Each row holds "remark" and "time".
     */
    private List<Map<String,String>> datalist = new ArrayList<Map<String,String>>();
    private ConsumeScoreListAdapter adapter;
    
    XListListener.IRefresh refresh = new XListListener.IRefresh() {
        
        @Override
        public void onRefresh() {
            // Restarting at page 1 makes the reply replace the rows instead of appending.
            mConnectionUtil.setPageIndex(1);
            loadDataList();
        }
    };
    
    XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {
        
        @Override
        public void onLoadMore() {
            // The index is advanced before the request, so ddi's pageIndex check compares the
            // reply with this new page.
            mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
            loadDataList();            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_score);
        setTitle(this.getResources().getString(R.string.consume_score));
        
        mConnectionUtil = ConnectionUtil.getInstance(this);
        adapter = new ConsumeScoreListAdapter(this,0, datalist);
        myConsumeScoreList = (XListView) findViewById(R.id.consume_score_list);
        myConsumeScoreList.setAdapter(adapter);
        
        LayoutInflater mlayoutInflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. It is attached only as a header when page 1 comes back empty.
        mNodataView = (LinearLayout) mlayoutInflater.inflate(R.layout.cv_no_data_tips, null);
        
        mListListener = new XListListener(this, refresh, loadMore); 
        myConsumeScoreList.setXListViewListener(mListListener);
        myConsumeScoreList.setRecyclerListener(adapter);
        myConsumeScoreList.setOnScrollListener(adapter);
        myConsumeScoreList.setPullRefreshEnable(true);
        // Load-more stays off until a reply shows that more pages exist.
        myConsumeScoreList.setPullLoadEnable(false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume from page 1, which replaces the rows.
        mConnectionUtil.setPageIndex(1);
        loadDataList();
    }
    
    private void loadDataList() {
        MobileUser mobileUser = LoginCacheUtil.getMobileUser(this); 
        // Base parameters plus telphone, pageNo and pageSize, all sent as strings.
        JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
        try {
            getConnectParamJson.put("telphone", mobileUser.getTelphone());
            getConnectParamJson.put("pageNo", mConnectionUtil.getPageIndex()+"");
            getConnectParamJson.put("pageSize", mConnectionUtil.getPageSize()+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(
                getConnectParamJson);
        BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
                "api_consume_score_list", null, postParam, "api_consume_score_list");
        bt.setDoCache(false);
        bt.setDoTips(true);
        bt.setProgress(false);
        BaseTask.taskExecute(bt);
    }
    
    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

        @Override
        public void displayData(String result, boolean isCache, String runtype) throws Exception {
            // An empty result only stops the refresh indicator and stamps the time. The rows stay
            // unchanged.
            if (TextUtility.isEmpty(result)) {
                myConsumeScoreList.stopRefresh();
                myConsumeScoreList.setRefreshTime(new Date().toLocaleString());
            } else {
                JSONObject jsonObject = new JSONObject(result);
                if (runtype.equals("api_consume_score_list")) {
                    // Status is compared as an int here. Any other status leaves the list and the
                    // refresh indicator as they are.
                    if (200 == jsonObject.optInt("status")) {
                        myConsumeScoreList.stopRefresh();
                        myConsumeScoreList.setRefreshTime(new Date().toLocaleString());
                        // Drops stale replies. For example, if the user refreshes to page 1 while
                        // a page 2 request is still pending, the page 2 reply no longer matches
                        // and is ignored.
                        if (jsonObject.optInt("pageIndex") != mConnectionUtil.getPageIndex()) {
                            return;
                        }
                        // Stored so hasNextPage can decide below whether load-more stays on.
                        mConnectionUtil.setTotalPage(jsonObject.optInt("totalPage"));
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Page 1 replaces all rows and removes the no-data header if it is
                            // showing.
                            if (mConnectionUtil.getPageIndex() == 1) {
                                datalist.clear();
                                if (isNotdataAdded) {
                                    myConsumeScoreList.removeHeaderView(mNodataView);
                                    isNotdataAdded = false;
                                }                                
                            }
                            
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String,String> map = new HashMap<String, String>();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                
                                // The server's "mark" and "createTime" are stored under the keys
                                // the adapter reads, "remark" and "time".
                                map.put("remark", obj.optString("mark")); 
                                map.put("time", obj.optString("createTime"));
                                
                                datalist.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page changes rows only when it is page 1 and the header is
                            // not yet shown. An empty later page only updates the load-more state
                            // below.
                            if (mConnectionUtil.getPageIndex() == 1
                                    && !isNotdataAdded) {
                                if (jsonObject.optInt("pageIndex") == 1) {
                                    datalist.clear();
                                }
                                adapter.notifyDataSetChanged();
                                // The header is added as not selectable, so tapping it does
                                // nothing.
                                myConsumeScoreList.addHeaderView(mNodataView, null , false);
                                mNodataView.setVisibility(View.VISIBLE);
                                isNotdataAdded = true;
                            } 
                        }
                        if (mConnectionUtil.hasNextPage()) {
                            myConsumeScoreList.setPullLoadEnable(true);
                        } else {
                            myConsumeScoreList.setPullLoadEnable(false);
                        }
                    } 
                }
            }
        }
    };

}
