/*
 * Shows the installed version name and silently asks the server for the latest version: no cache,
 * no tips, no progress. UpdateUtil is created in onCreate, its ddiUpdate callback receives the
 * response, and onDestroy releases it.
 */
package com.evdatra.cassiopeia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.AppUtil;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.UpdateUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoActivity extends BaseActivity{

    TextView systemVersionTextView;
    UpdateUtil updateUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        setTitle(getResources().getString(R.string.about_company));

        systemVersionTextView = (TextView) findViewById(R.id.version_textview);
        // Version name of the installed package, read through AppUtil.
        systemVersionTextView.setText(AppUtil.getVersionName(getApplicationContext()));

        updateUtil = new UpdateUtil(getApplicationContext(),getSupportFragmentManager());

        getVersionInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateUtil.release();
    }

    private void getVersionInfo(){

        JSONObject obj = ConnectionUtil.getInstance(this).getGetConnectParamJson();

        try {
            // Fixed request fields, os 2 and app 1, sent as given; a put failure is only printed
            // and the request still goes out.
            obj.put("os", 2);
            obj.put("app", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<NameValuePair> params = ConnectionUtil.getInstance(this).getPostConnectParam(obj);

        // Posts the params to api_get_version and hands the result to updateUtil.ddiUpdate instead
        // of handling it here.
        BaseTask bt = new BaseTask(updateUtil.ddiUpdate,
                SystemInfoActivity.this,
                getSupportFragmentManager(),
                "api_get_version",
                null,
                params ,
                "api_get_version");

        // Always asks the server, with no cache, no tip messages and no progress dialog, so the
        // check never blocks the screen.
        bt.setDoCache(false);
        bt.setDoTips(false);
        bt.setProgress(false);
        BaseTask.taskExecute(bt);
    }
}
