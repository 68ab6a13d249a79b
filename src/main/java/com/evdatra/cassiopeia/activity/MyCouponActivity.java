/*
 * Lists the logged-in user's coupons, each held as a CaActivity, in a paged pull-to-refresh list,
 * and opens ActivityDetailActivity for a tapped row. It reuses the message list layout and its
 * my_message_list view. onResume, pull-to-refresh and load-more set the page index kept by
 * mConnectionUtil before calling loadDataList, which posts the user and paging values as
 * "api_mycoupon_list". ddi then clears and fills datalist for page 1, appends for later pages, or
 * shows the no-data header when page 1 is empty.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.MyCouponListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.model.MobileUser;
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

public class MyCouponActivity extends BaseActivity {
    private LinearLayout mNodataView;
    private ConnectionUtil mConnectionUtil;
    private XListView myCouponList;
    private XListListener mListListener;
    private MyCouponListAdapter adapter;
    /**
     * Records whether mNodataView is in the list as a header, so adding and removing it stay
     * paired.
     */
    boolean isNotdataAdded = false;
    boolean isLoadMoreAdded = false;
    /**
     * Rows from every accepted page pile up here. Only page 1, with or without rows, clears it.
     */
    private List<CaActivity> datalist = new ArrayList<CaActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_list);

        setTitle(getResources().getString(R.string.my_coupon));

        mConnectionUtil = ConnectionUtil.getInstance(this);

        adapter = new MyCouponListAdapter(this, 0, datalist);

        myCouponList = (XListView) findViewById(R.id.my_message_list);
        myCouponList.setAdapter(adapter);
        // Uses the generic no-data tip layout and stays detached until an empty first page
        // attaches it.
        mNodataView = (LinearLayout) ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cv_no_data_tips,
                null);
        mListListener = new XListListener(this, refresh, loadMore);
        myCouponList.setXListViewListener(mListListener);
        myCouponList.setRecyclerListener(adapter);
        myCouponList.setOnScrollListener(adapter);
        myCouponList.setPullRefreshEnable(true);
        // Pull-up loading stays off until a reply shows a further page.
        myCouponList.setPullLoadEnable(false);

        myCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count one header row ahead of datalist, so position 3 reads datalist
                // index 2.
                int index = position - 1;

                Bundle bundle = new Bundle();
                bundle.putString("id", "" + datalist.get(index).getId());
                Intent intent = new Intent(MyCouponActivity.this, ActivityDetailActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume requests page 1 again, including after returning from a detail screen.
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
            // The page index advances before the request, so pageNo is the page being asked for,
            // e.g. 3 after two loaded pages.
            mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
            loadDataList();
        }
    };


    private void loadDataList() {
        MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
        // With no cached login the method opens the login screen and returns before building any
        // request.
        if(mobileUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
        try {
            // Values go in as strings. A failed put is only printed, and the post is still sent.
            getConnectParamJson.put("userId", "" + mobileUser.getId());
            getConnectParamJson.put("pageNo", "" + mConnectionUtil.getPageIndex());
            getConnectParamJson.put("pageSize", "" + mConnectionUtil.getPageSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
        // ddi only acts on replies whose backparams is "api_mycoupon_list".
        BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), "api_mycoupon_list", null, postParam, "api_mycoupon_list");
        bt.setDoCache(false);
        bt.setDoTips(true);
        bt.setProgress(false);
        BaseTask.taskExecute(bt);
    }

    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String json, boolean isCache, String backparams) throws Exception {
            // An empty reply stops the refresh animation and records the time, leaving the list
            // untouched.
            if (TextUtility.isEmpty(json)) {
                myCouponList.stopRefresh();
                myCouponList.setRefreshTime(new Date().toLocaleString());
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            if (backparams.equals("api_mycoupon_list")) {
                myCouponList.stopRefresh();
                myCouponList.setRefreshTime(new Date().toLocaleString());
                // The page is applied only when the returned pageIndex is the local one; an answer
                // to a page asked for before is dropped.
                if (jsonObject.optInt("pageIndex") == mConnectionUtil.getPageIndex()) {
                    mConnectionUtil.setTotalPage(jsonObject.optInt("totalPage"));
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Page 1 with rows starts the list over and removes any no-data tip.
                        if (mConnectionUtil.getPageIndex() == 1) {
                            datalist.clear();
                            if (isNotdataAdded) {
                                myCouponList.removeHeaderView(mNodataView);
                                isNotdataAdded = false;
                            }
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into text and parsed by
                            // CaActivity.getInstanceFromJSON.
                            CaActivity act = CaActivity.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
                            datalist.add(act);
                        }
                        adapter.notifyDataSetChanged();

                    }else if (mConnectionUtil.getPageIndex() == 1 && !isNotdataAdded) {
                        // Page 1 came back empty and no tip is shown yet. The pageIndex test here
                        // is already true, since the reply's index matched local page 1, so the
                        // rows are cleared before the tip appears.
                        if (jsonObject.optInt("pageIndex") == 1)
                            datalist.clear();
                        adapter.notifyDataSetChanged();

                        // The tip is added as a non-selectable header; a later page 1 with rows
                        // takes it off.
                        myCouponList.addHeaderView(mNodataView, null, false);
                        mNodataView.setVisibility(View.VISIBLE);
                        isNotdataAdded = true;
                    }

                    // Load-more follows hasNextPage, read after the new totalPage was stored.
                    if (mConnectionUtil.hasNextPage()) {
                            myCouponList.setPullLoadEnable(true);
                    } else {
                            myCouponList.setPullLoadEnable(false);
                    }
                }
            }
        }
    };
}
