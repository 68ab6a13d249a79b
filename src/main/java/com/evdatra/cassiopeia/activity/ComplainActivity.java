/*
 * Screen that lets the logged-in user file a complaint of a chosen type and call customer service.
 * onCreate starts two BaseTask requests, one for the service contact and one for the complaint
 * types. Every reply comes back to the shared ddi callback, which tells them apart by the name
 * given to BaseTask, received as params. The type reply fills type_list, which selectType shows in
 * a popup; picking an item sets type_value and the show_type label. save checks that text and type
 * are present before posting, and a successful save closes the screen.
 */
package com.evdatra.cassiopeia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.AlertDialogFragment;
import com.evdatra.cassiopeia.fragment.SelectItemPopupWindow;
import com.evdatra.cassiopeia.model.Customer;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.IntentUtility;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends BaseActivity implements View.OnClickListener {
    private Button callBtn,submitBtn;//提交按钮
    private TextView complain;//输入框
    private TextView show_type;
    private TextView text_msg;
    private SelectItemPopupWindow confirm;
    /**
     * Each entry maps "id" and "typeName". It stays empty until a type reply with status "200"
     * arrives, and selectType does nothing while it is empty.
     */
    private List<Map<String,String>> type_list = new ArrayList<Map<String,String>>();
    private LinearLayout select_type;
    /**
     * Id of the picked type, sent as "type" by save. It stays null until an item whose id matches
     * a type_list entry is picked.
     */
    private String type_value;
    /**
     * Set from the api_customer_list reply. callService does nothing while it or its phone number
     * is null.
     */
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);              
        submitBtn = (Button)findViewById(R.id.complain_btn);
        submitBtn.setOnClickListener(this);
        
        callBtn = (Button)findViewById(R.id.call_btn);
        callBtn.setOnClickListener(this);
        // Enabled only in ddi, once the service reply yields a customer with a phone number.
        callBtn.setEnabled(false);
        
        complain = (TextView)findViewById(R.id.complain_text);
        complain.addTextChangedListener(textwatcher);

        show_type = (TextView)findViewById(R.id.show_type);

        text_msg = (TextView)findViewById(R.id.text_msg);
        
        select_type = (LinearLayout)findViewById(R.id.select_type);
        select_type.setOnClickListener(this);
        
        setTitle(this.getResources().getString(R.string.complain));
        
        // Both requests are started here, and their replies are handled by ddi.
        getServiceInfo();
        
        // The type list request posts only the base parameters, with no extra fields.
        JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
        List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(
                json);

        BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
                "api_complaintype_list", null, postParam, "api_complaintype_list");     
        bt.setDoCache(false);
        bt.setDoTips(true);
        bt.setProgress(false);
        BaseTask.taskExecute(bt);
    }

    /**
     * Caps the complaint at 200 characters and shows how many remain. For example, at 150
     * characters text_msg shows the format filled with 50. Longer text is cut back to its first
     * 200 characters. That setText fires this watcher again, and the second call sets the count to
     * 0.
     */
    TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String msg = getResources().getString(R.string.complain_input_format);
            if(complain.getText().toString().length()>200){
                complain.setText(complain.getText().toString().substring(0, 200));
            }else{
                text_msg.setText(String.format(msg, 200-complain.getText().toString().length()));
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    /**
     * Single callback for all three requests. The result is parsed as JSON before any branch runs,
     * so a non-JSON reply throws out of displayData. Status is compared as the string "200".
     */
    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String result, boolean isCache, String params)
                throws Exception {
            JSONObject data = new JSONObject(result);
            // This is a separate if from the chain below. After a save reply, that chain still
            // runs but matches nothing.
            if("api_complain_save".equals(params)) {
                String status = data.optString("status");
                if("200".equals(status)) {
                    Toast.makeText(ComplainActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // On failure the server message is shown and the screen stays open, so the
                    // user can edit and submit again.
                    Toast.makeText(ComplainActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } 
            if("api_complaintype_list".equals(params)) {
                String status = data.optString("status");
                if("200".equals(status)){
                    JSONArray array = data.optJSONArray("list");
                    
                    // optString gives "" for a missing id or typeName, so such items still become
                    // entries.
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject obj = array.getJSONObject(i);
                        
                        map.put("id", obj.optString("id")); 
                        map.put("typeName", obj.optString("typeName"));                    

                        type_list.add(map);
                    }
                }
            } else if("api_customer_list".equals(params)) {
                String status = data.optString("status");
                if("200".equals(status)){
                    if(data.has("obj")){
                        JSONObject customerObject = data.optJSONObject("obj");
                        if(customerObject != null) {
                            // The call button is enabled only if this parse yields a customer
                            // whose phone number is not null.
                            customer = Customer.getInstanceFromJSON(customerObject.toString());
                        }
                        if(customer != null && customer.getTelphone() != null) {
                            callBtn.setEnabled(true);
                            // A "200" reply without a usable phone leaves the button disabled with
                            // no message. Only a non-"200" status shows a toast.
                            return;
                        }
                    }
                }else{
                    Toast.makeText(ComplainActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
                }                
            }
        }
    };
    
    //提交数据
    private void save() {
        // 这里来做下表单效验
        if ("".equals(complain.getText().toString())) {
            // Only the exact empty string is rejected, so text made of spaces passes this check.
            Toast t = Toast.makeText(this, this.getResources().getString(R.string.complain_input),
                    Toast.LENGTH_SHORT);
            t.show();
            return;
        }

        // The check reads the label, which type_item sets only together with type_value.
        if ("".equals(show_type.getText().toString())) {
            Toast t = Toast.makeText(this, this.getResources().getString(R.string.complain_select),
                    Toast.LENGTH_SHORT);
            t.show();
            return;
        }
       
        // The cached user's id is sent as userId.
        MobileUser mobileUser = LoginCacheUtil.getMobileUser(this); 
        JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
        
        try {
            json.put("userId", mobileUser.getId());
            json.put("content", complain.getText().toString());
            json.put("type", type_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(
                json);

        BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
                "api_complain_save", null, postParam, "api_complain_save");     
        bt.setDoCache(false);
        bt.setDoTips(true);
        // A progress indicator is requested for the save, unlike the two load requests.
        bt.setProgress(true);
        BaseTask.taskExecute(bt);
    }
    
    /**
     * Posts only the base parameters. The reply goes to ddi's api_customer_list branch, which can
     * enable the call button.
     */
    private void getServiceInfo() {
        List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam();
        
        BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
                "api_customer_list", null, postParam, "api_customer_list");     
        bt.setDoCache(false);
        bt.setDoTips(false);
        bt.setProgress(false);
        BaseTask.taskExecute(bt);
    }
    
    /**
     * Looks up the picked id in type_list. If nothing matches, type_value and the label keep their
     * old values. The popup is dismissed either way.
     */
    SelectItemPopupWindow.ISelectItem type_item = new SelectItemPopupWindow.ISelectItem() {
        @Override
        public void onItemSelected(String val) {
            for (int i = 0; i < type_list.size(); i++) {
                Map<String, String> map = type_list.get(i);
                if (val.equals(map.get("id"))) {
                    type_value = val;
                    show_type.setText(map.get("typeName"));
                }
            }
            confirm.dismiss();
        }        
    };
    
    //选择投诉类型
    private void selectType() {
        // No popup opens before the type list has loaded, or when the server returned no types.
        if(type_list.size() == 0){
            return;
        }
        // A new popup is built each time, with "id" as the value key and "typeName" as the label.
        // It is kept in confirm so type_item can dismiss it.
        confirm = new SelectItemPopupWindow(type_item, this, type_list, "id", "typeName");
        confirm.show();
    }

    private void callService() {
        // Same condition that enabled the call button. It asks for confirmation before dialing.
        if(customer != null && customer.getTelphone() != null) {
            AlertDialogFragment adf = AlertDialogFragment.newInstance("拨号提示",
                    "拨打客服电话:" + customer.getTelphone(), "确认", "取消");
            adf.positiveClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Any exception from building or starting the call intent is logged and shown
                    // as a failure toast.
                    try {
                        Intent intent = IntentUtility.invokeCall(customer.getTelphone());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "拨号失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            adf.show(getSupportFragmentManager(), "拨号提示");            
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the type selector, the submit button and the call button by view id.
        switch (v.getId()) {
            case R.id.select_type:
                selectType();
                break;
            case R.id.complain_btn:
                save();
                break;
            case R.id.call_btn:
                callService();
                break;
            default:
                break;
        }     
    }
}
