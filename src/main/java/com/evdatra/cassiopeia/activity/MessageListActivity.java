/*
 * Shows the logged-in user's messages as a paged pull-to-refresh list and opens a message's detail
 * screen on tap. onResume, pull-to-refresh and pull-up load-more all set the page index held by
 * mConnectionUtil, then call loadDataList. loadDataList posts userId, pageNo and pageSize as
 * "api_msg_list" through a BaseTask. The ddi callback merges the reply into datalist: page 1
 * replaces the rows, later pages append, and an empty page 1 shows a no-data header instead. After
 * each accepted page, hasNextPage switches load-more on or off.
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
import com.evdatra.cassiopeia.adapter.MyMessageListAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.Message;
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

public class MessageListActivity extends BaseActivity {
    private LinearLayout mNodataView;
    private ConnectionUtil mConnectionUtil;
    private XListView myMessageList;
    private XListListener mListListener;
    private MyMessageListAdapter adapter;
    /**
     * True while mNodataView is attached as a list header. It keeps the header from being added
     * twice and tells a page 1 with rows to remove it.
     */
    boolean isNotdataAdded = false;
    boolean isLoadMoreAdded = false;
    private List<Message> datalist = new ArrayList<Message>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_list);

        setTitle(getResources().getString(R.string.my_message));

        mConnectionUtil = ConnectionUtil.getInstance(this);

        adapter = new MyMessageListAdapter(this, 0, datalist);

        myMessageList = (XListView) findViewById(R.id.my_message_list);
        myMessageList.setAdapter(adapter);
        // Inflated with no parent and kept detached until an empty first page adds it as a header.
        mNodataView = (LinearLayout) ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cv_no_order_tips,
                null);
        // refresh and loadMore are field initialisers, so they are already set when onCreate hands
        // them to the listener.
        mListListener = new XListListener(this, refresh, loadMore);
        myMessageList.setXListViewListener(mListListener);
        myMessageList.setRecyclerListener(adapter);
        myMessageList.setOnScrollListener(adapter);
        myMessageList.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only once a reply reports another page.
        myMessageList.setPullLoadEnable(false);

        myMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view counts a header before the data rows, so position 1 is datalist
                // index 0.
                int index = position - 1;

                Bundle bundle = new Bundle();
                bundle.putString("id", "" + datalist.get(index).getId());
                Intent intent = new Intent(MessageListActivity.this, MessageDetailsActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume from page 1, so coming back from the details or login screen
        // shows the list afresh.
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
            // Load-more moves the page index forward first, e.g. from 1 to 2. The request then
            // asks for pageNo 2, and the reply is accepted only if it carries pageIndex 2.
            mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
            loadDataList();
        }
    };


    private void loadDataList() {
        MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
        // Without a cached user no request is sent; the login screen opens instead.
        if(mobileUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else {
            // Every paging value is written as a string. A JSONException is only printed, and the
            // request is still built from whatever was put.
            JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
            try {
                getConnectParamJson.put("userId", "" + mobileUser.getId());
                getConnectParamJson.put("pageNo", "" + mConnectionUtil.getPageIndex());
                getConnectParamJson.put("pageSize", "" + mConnectionUtil.getPageSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
            // The name appears twice here; ddi acts only on replies whose backparams equals
            // "api_msg_list".
            BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), "api_msg_list", null, postParam, "api_msg_list");
            bt.setDoCache(false);
            bt.setDoTips(true);
            bt.setProgress(false);
            BaseTask.taskExecute(bt);
        }
    }

    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String json, boolean isCache, String backparams) throws Exception {
            // An empty reply only ends the refresh animation and stamps the time. Rows, page index
            // and headers stay as they were.
            if (TextUtility.isEmpty(json)) {
                myMessageList.stopRefresh();
                myMessageList.setRefreshTime(new Date().toLocaleString());
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            if (backparams.equals("api_msg_list")) {
                myMessageList.stopRefresh();
                myMessageList.setRefreshTime(new Date().toLocaleString());
                // Rows are applied only when the response's pageIndex is the local page index. An
                // answer to a page asked for before is dropped.
                if (jsonObject.optInt("pageIndex") == mConnectionUtil.getPageIndex()) {
                    mConnectionUtil.setTotalPage(jsonObject.optInt("totalPage"));
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // A first page replaces what is shown: old rows are cleared and the
                        // no-data header, if present, is taken off.
                        if (mConnectionUtil.getPageIndex() == 1) {
                            datalist.clear();
                            if (isNotdataAdded) {
                                myMessageList.removeHeaderView(mNodataView);
                                isNotdataAdded = false;
                            }
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Message msg = Message.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
                            datalist.add(msg);
                        }
                        adapter.notifyDataSetChanged();

                    }else if (mConnectionUtil.getPageIndex() == 1 && !isNotdataAdded) {
                        // Reached when page 1 came back with no rows and the tip isn't shown yet.
                        // A second empty page 1 skips this branch, so the tip is added once.
                        if (jsonObject.optInt("pageIndex") == 1)
                            datalist.clear();
                        adapter.notifyDataSetChanged();

                        // Passing false makes the tip header not selectable.
                        myMessageList.addHeaderView(mNodataView, null, false);
                        mNodataView.setVisibility(View.VISIBLE);
                        isNotdataAdded = true;
                    }

                    // Runs after totalPage was stored above, so hasNextPage sees the latest count.
                    // A dropped stale reply leaves load-more unchanged.
                    if (mConnectionUtil.hasNextPage()) {
                            myMessageList.setPullLoadEnable(true);
                    } else {
                            myMessageList.setPullLoadEnable(false);
                    }
                }
            }
        }
    };
}
