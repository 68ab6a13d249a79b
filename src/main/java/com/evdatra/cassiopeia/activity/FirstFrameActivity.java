package com.evdatra.cassiopeia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.FragmentFactory;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.BaiduLocationUtil;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.ImageLoaderUtil;
import com.evdatra.cassiopeia.util.LocaleUtility;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.util.UpdateUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFrameActivity extends BaseActivity
{
	public static final String	UNREAD_MESSAGE_NUM	= "unread_message_num";
	public static final String	INTENT_RADIO_CHECK_ID	="check_id";
	public static final String	TAG	= "FirstFrameActivity";
	private int unReadMessageNum=0;

	private FragmentManager fragmentManager;
	private RadioGroup radioGroup;
	private TextView messageTipsView;
	private Bundle fragmentArgs;
	private IWXAPI api;
	UpdateUtil updateUtil;
	BaiduLocationUtil baiduLocationUtil;
	BaseTask.DisplayDataInterface ddi=new BaseTask.DisplayDataInterface() {
		
		@Override
		public void displayData(String result, boolean isCache, String cmd)
				throws Exception {
			JSONObject jsonObject=new JSONObject(result);
			if(jsonObject.optInt("status")==200){
				unReadMessageNum=jsonObject.optInt("num");
				if(unReadMessageNum>0){
					messageTipsView.setVisibility(View.VISIBLE);
					messageTipsView.setText(String.valueOf(unReadMessageNum));
				}else {
					messageTipsView.setVisibility(View.INVISIBLE);
					clearNotification();
				}
				initMessageTips();
			}else {
				messageTipsView.setVisibility(View.INVISIBLE);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PushManager.getInstance().initialize(this.getApplicationContext());
		updateUtil = new UpdateUtil(FirstFrameActivity.this,getSupportFragmentManager());
		getVersionInfo();
		fragmentArgs=new Bundle();
		setContentView(R.layout.activity_first_frame);
		api= WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		ImageLoaderUtil.initImageLoader(this);
		baiduLocationUtil=BaiduLocationUtil.getInstance(getApplicationContext());
        baiduLocationUtil.setLocationServiceStatus(true);
        baiduLocationUtil.registerListener();
        fragmentManager = getSupportFragmentManager();
        radioGroup=(RadioGroup) findViewById(R.id.rg_tab);
        messageTipsView=(TextView) findViewById(R.id.message_tips);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
            	baiduLocationUtil.mLocationClient.start();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                int index = 0;
                for(int k=0; k < radioGroup.getChildCount(); k++){
                	if(radioGroup.getChildAt(k).getId()==i){
                		index = k;
                		break;
                	}
                }
                Fragment fragment = FragmentFactory.getInstanceByIndex(index);
                fragment.setArguments(new Bundle(fragmentArgs));
                transaction.replace(R.id.content, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        });
        radioGroup.check(radioGroup.getChildAt(0).getId());
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateUtil.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!baiduLocationUtil.mLocationClient.isStarted())
		baiduLocationUtil.mLocationClient.start();
		getMessageNum();
	}

	/**
	 * 未读消息数量
	 */
	private void getMessageNum() {
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), ConnectionUtil.API_MESSAGE_NUM, null,
				ConnectionUtil.getInstance(this).getPostConnectParam(), ConnectionUtil.API_MESSAGE_NUM);
		bt.setDoCache(false);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getExtras()!=null){
			String clickIDString=intent.getStringExtra(INTENT_RADIO_CHECK_ID);
			if(!TextUtility.isEmpty(clickIDString)){
				int radio_click_id=-1;
				try {
					radio_click_id=Integer.valueOf(clickIDString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(radio_click_id>=0){
					radioButtonChecked(radioGroup,radio_click_id);
				}
				
			}
		}
	}
	/**
	 * 显示活动界面
	 */
	public void showActivity() {
		fragmentArgs.putInt("type",2);
		radioGroup.check(radioGroup.getChildAt(2).getId());
		fragmentArgs.clear();
	}
	
	/**
	 * 显示新闻界面
	 */
	public void showInformation(){
		radioGroup.check(radioGroup.getChildAt(1).getId());
	}
	
	private void radioButtonChecked(RadioGroup rg,int position){
		View view = rg.getChildAt(position);
		if (null != view){
			rg.check(view.getId());
		}
	}
	
	/**
	 * 版本更新
	 */
	private void getVersionInfo() {
		JSONObject getParamObject = ConnectionUtil.getInstance(FirstFrameActivity.this).getGetConnectParamJson();
		try
		{
			getParamObject.put("os", 2);
			getParamObject.put("app", 1);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		List<NameValuePair> nvps = ConnectionUtil.getInstance(
				FirstFrameActivity.this).getPostConnectParam(getParamObject);
		BaseTask bt = new BaseTask(updateUtil.ddiUpdate, this, getSupportFragmentManager(),
	            "api_get_version", null, nvps, "api_get_version");
		bt.setDoCache(false);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	
	private void initMessageTips(){
		
		FrameLayout.LayoutParams gblp = (FrameLayout.LayoutParams) messageTipsView.getLayoutParams();
		float rightMarginPX=radioGroup.getWidth()/8-LocaleUtility.dip2px(getApplicationContext(), 30.0F);
		gblp.rightMargin =Math.round(rightMarginPX);
		Log.v("FirstFrameActivity", "radioGroup.getWidth():"+radioGroup.getWidth());
		Log.v("FirstFrameActivity", "rightMarginPX:"+rightMarginPX);
		messageTipsView.setLayoutParams(gblp);
	}
	
	/**连续按两次退出程序*/
	private static boolean isExit=false;
	@SuppressLint("HandlerLeak")
	Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit=false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void exit(){
		if(!isExit){
			isExit=true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}else{
			//用户退出处理
            finish();
            System.exit(0);
		}
	}
}
