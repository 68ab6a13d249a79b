/*
 * Shows the logged-in user's score coupons in a paged pull-to-refresh list. A button opens
 * ScoreCouponActivity, and row taps open MyScoreCouponDetailsActivity. onResume, pull-to-refresh
 * and load-more set the page index held by mConnectionUtil and call loadDataList, which posts the
 * user id and paging values as "api_myscorecoupon_list". The ddi callback accepts only replies
 * with status 200 whose pageIndex matches the local index. It then replaces the rows for page 1,
 * appends them for later pages, or shows a no-data header when page 1 is empty, and load-more
 * follows hasNextPage.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.MyScoreCouponListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.Myscorecoupon;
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

public class MyScoreCouponActivity extends BaseActivity
{
    private LinearLayout mNodataView;
    private ConnectionUtil mConnectionUtil;
    private XListView myMyScoreCouponList;
    private Button convert_score;
    private XListListener mListListener;
    private MyScoreCouponListAdapter adapter;
    /**
     * Set while mNodataView hangs in the list as a header, so it is added once and removed when
     * real rows arrive.
     */
    boolean isNotdataAdded = false;
    boolean isLoadMoreAdded = false;
    /**
     * Backs the adapter and the row lookup in goMyScoreCouponDetails. It grows page by page and is
     * cleared only on page 1.
     */
    private List<Myscorecoupon> datalist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myscorecoupon);

        setTitle(getResources().getString(R.string.my_score));

        mConnectionUtil = ConnectionUtil.getInstance(this);

        convert_score=(Button) findViewById(R.id.convert_score);

        // Opens ScoreCouponActivity; coming back triggers onResume, which reloads page 1.
        convert_score.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyScoreCouponActivity.this,ScoreCouponActivity.class);
                startActivity(intent);
            }
        });

        adapter = new MyScoreCouponListAdapter(this, 0, datalist);

        myMyScoreCouponList = (XListView) findViewById(R.id.myscorecoupon_list);
        myMyScoreCouponList.setAdapter(adapter);
        // Created with no parent and kept detached until an empty first page adds it.
        mNodataView = (LinearLayout) ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cv_no_data_tips,
                null);
        mListListener = new XListListener(this, refresh, loadMore);
        myMyScoreCouponList.setXListViewListener(mListListener);
        myMyScoreCouponList.setRecyclerListener(adapter);
        myMyScoreCouponList.setOnScrollListener(adapter);
        myMyScoreCouponList.setPullRefreshEnable(true);
        // Load-more begins disabled; ddi enables it when a reply shows another page.
        myMyScoreCouponList.setPullLoadEnable(false);

        myMyScoreCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goMyScoreCouponDetails(position);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume fetches page 1 again, so returning from the convert or detail screen shows
        // fresh data.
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
            // Moves to the next page before loading, e.g. 1 to 2. A reply is then used only if it
            // reports pageIndex 2.
            mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
            loadDataList();
        }
    };


    private void loadDataList() {
        MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
        // No cached user means no request; the login screen opens instead.
        if(mobileUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else {
            JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
            try {
                // userId goes in as the id value itself, while pageNo and pageSize go in as
                // strings. A JSONException is only printed.
                getConnectParamJson.put("userId", mobileUser.getId());
                getConnectParamJson.put("pageNo", "" + mConnectionUtil.getPageIndex());
                getConnectParamJson.put("pageSize", "" + mConnectionUtil.getPageSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
            // ddi recognises this reply by its backparams "api_myscorecoupon_list".
            BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), "api_myscorecoupon_list", null, postParam, "api_myscorecoupon_list");
            bt.setDoCache(false);
            bt.setDoTips(true);
            bt.setProgress(false);
            BaseTask.taskExecute(bt);
        }
    }

    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String json, boolean isCache, String backparams) throws Exception {
            // An empty reply ends the refresh animation and sets the time without touching rows or
            // page state.
            if (TextUtility.isEmpty(json)) {
                myMyScoreCouponList.stopRefresh();
                myMyScoreCouponList.setRefreshTime(new Date().toLocaleString());
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            // A reply whose status isn't 200 is skipped whole, including the stopRefresh call
            // below.
            if (backparams.equals("api_myscorecoupon_list") && 200 == jsonObject.optInt("status")) {
                myMyScoreCouponList.stopRefresh();
                myMyScoreCouponList.setRefreshTime(new Date().toLocaleString());
                // Applied only when the returned pageIndex is the local page index; an answer to
                // a page asked for before is dropped.
                if (jsonObject.optInt("pageIndex") == mConnectionUtil.getPageIndex()) {
                    mConnectionUtil.setTotalPage(jsonObject.optInt("totalPage"));
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // A first page with rows replaces the list and removes any no-data header.
                        if (mConnectionUtil.getPageIndex() == 1) {
                            datalist.clear();
                            if (isNotdataAdded) {
                                myMyScoreCouponList.removeHeaderView(mNodataView);
                                isNotdataAdded = false;
                            }
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is serialised back to text for
                            // Myscorecoupon.getInstanceFromJSON.
                            Myscorecoupon mc = Myscorecoupon.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
                            datalist.add(mc);
                        }
                        adapter.notifyDataSetChanged();

                    }else if (mConnectionUtil.getPageIndex() == 1 && !isNotdataAdded) {
                        // Page 1 returned no rows while no tip is shown. The reply's pageIndex
                        // already matched local page 1, so the rows are cleared before the tip is
                        // added.
                        if (jsonObject.optInt("pageIndex") == 1)
                            datalist.clear();
                        adapter.notifyDataSetChanged();

                        // false keeps the tip header from being selectable.
                        myMyScoreCouponList.addHeaderView(mNodataView, null, false);
                        mNodataView.setVisibility(View.VISIBLE);
                        isNotdataAdded = true;
                    }

                    // hasNextPage runs after the new totalPage was stored, so load-more reflects
                    // this reply.
                    if (mConnectionUtil.hasNextPage()) {
                            myMyScoreCouponList.setPullLoadEnable(true);
                    } else {
                            myMyScoreCouponList.setPullLoadEnable(false);
                    }
                }
            }
        }
    };


    /**
     * 积分券详细信息
     *
     * @param position 列表中的位置（含列表头）
     */
    private void goMyScoreCouponDetails(int position) {
        // Drops the header offset and ignores positions outside datalist. For example, position 0
        // gives -1 and opens nothing, while position 1 opens datalist index 0.
        position -= 1;
        if (position >= 0 && position < datalist.size()) {
            Intent intent = new Intent(MyScoreCouponActivity.this, MyScoreCouponDetailsActivity.class);
            // The id is passed under the key "id" as whatever type getId returns.
            intent.putExtra("id", datalist.get(position).getId());
            startActivity(intent);
        }
    }
}
