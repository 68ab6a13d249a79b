package com.evdatra.cassiopeia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.InformationPagerAdapter;
import com.evdatra.cassiopeia.adapter.TelphoneListAdapter;
import com.evdatra.cassiopeia.model.TelType;
import com.evdatra.cassiopeia.model.Telphone;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.BaiduLocationUtil;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.TextUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyCallListActivity extends BaseActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener{
	
	private TelphoneListAdapter tab1Adapter;
	private TelphoneListAdapter tab2Adapter;
	private TelphoneListAdapter tab3Adapter;
	
	private ListView tab1ListView;
	private ListView tab2ListView;
	private ListView tab3ListView;
	
	
	LinearLayout mNodataView1;
	LinearLayout mNodataView2;
	LinearLayout mNodataView3;
 	private List<TelType> telTypes = new ArrayList<TelType>();
 	private TelType type110;
 	private TelType typeInsurance;
 	private TelType typeBusRepair;
	private List<View> informationPagerViews;
	private List<View> mReportGlideBlocks;
	private List<RadioButton> informationRadioButtons;
	private RadioGroup informationRadiogroup;
	private InformationPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	ConnectionUtil connectionUtil;
	int selector = 1;	//tab标签 1:拨打110 2:保险公司 3:汽车维修
	int type = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_call_list);
		setTitle(getResources().getString(R.string.emergency_service));
		
		//顶部条目选择组件 start
		informationRadiogroup = (RadioGroup) findViewById(R.id.information_radiogroup);
		informationRadioButtons = new ArrayList<RadioButton>();
		for (int i = 0; i < informationRadiogroup.getChildCount(); i++) {
			informationRadioButtons.add((RadioButton) informationRadiogroup.getChildAt(i));
		}
		informationRadiogroup.setOnCheckedChangeListener(this);
		mReportGlideBlocks = new ArrayList<View>();
		mReportGlideBlocks.add(findViewById(R.id.glide_block1));
		mReportGlideBlocks.add(findViewById(R.id.glide_block2));
		mReportGlideBlocks.add(findViewById(R.id.glide_block3));
		//顶部条目选择组件 end
		
		informationPagerViews = new ArrayList<View>();
		connectionUtil = ConnectionUtil.getInstance(this);
		//标签1 拨打110 start
		LayoutInflater inflater = LayoutInflater.from(this);
		tab1ListView = (ListView) inflater.inflate(R.layout.cv_normal_list, null);
		tab1ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab1ListView);
		
		//标签2 保险公司 start
		tab2ListView=(ListView) inflater.inflate(R.layout.cv_normal_list, null);
		tab2ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab2ListView);
		//标签3 汽车维修 start
		tab3ListView=(ListView) inflater.inflate(R.layout.cv_normal_list, null);
		tab3ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab3ListView);
		//滑动容器
		mViewPager = (ViewPager) findViewById(R.id.information_list);
		mPagerAdapter = new InformationPagerAdapter(informationPagerViews);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		
		
		//加载无列表数据时信息
		mNodataView1 = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		((TextView)mNodataView1.getChildAt(0)).setText(R.string.no_110);
		mNodataView2=(LinearLayout ) inflater.inflate(R.layout.cv_no_data_tips, null);
		((TextView)mNodataView2.getChildAt(0)).setText(R.string.no_insure);
		mNodataView3=(LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		((TextView)mNodataView3.getChildAt(0)).setText(R.string.no_bus_repair);
		loadEmergenceCall();
	}
	
	/**
	 * 初始化各个列表
	 */
	private void initView() {
		
		if(type110!=null&&type110.getTelphoneList()!=null){
			tab1Adapter=new TelphoneListAdapter(this, 0, type110.getTelphoneList());
			if(type110.getTelphoneList().size()==0){
				mNodataView1.setVisibility(View.VISIBLE);
				tab1ListView.addHeaderView(mNodataView1,null,false);
			}
		}else{
			List<Telphone> tempList=new ArrayList<Telphone>();	
			tab1Adapter=new TelphoneListAdapter(getApplicationContext(), 0, tempList);
			mNodataView1.setVisibility(View.VISIBLE);
			tab1ListView.addHeaderView(mNodataView1,null,false);
		}
		tab1ListView.setAdapter(tab1Adapter);
		
		if(typeInsurance!=null&&typeInsurance.getTelphoneList()!=null){
			tab2Adapter=new TelphoneListAdapter(this, 0, typeInsurance.getTelphoneList());
			if(typeInsurance.getTelphoneList().size()==0){
				mNodataView2.setVisibility(View.VISIBLE);
				tab2ListView.addHeaderView(mNodataView2,null,false);
			}
		}else{
			List<Telphone> tempList=new ArrayList<Telphone>();	
			tab2Adapter=new TelphoneListAdapter(getApplicationContext(), 0, tempList);
			mNodataView2.setVisibility(View.VISIBLE);
			tab2ListView.addHeaderView(mNodataView2,null,false);
		}
		tab2ListView.setAdapter(tab2Adapter);
		
		if(typeBusRepair!=null&&typeBusRepair.getTelphoneList()!=null){
			tab3Adapter=new TelphoneListAdapter(this, 0, typeBusRepair.getTelphoneList());
			if(typeBusRepair.getTelphoneList().size()==0){
				mNodataView3.setVisibility(View.VISIBLE);
				tab3ListView.addHeaderView(mNodataView3,null,false);
			}
		}else{
			List<Telphone> tempList=new ArrayList<Telphone>();	
			tab3Adapter=new TelphoneListAdapter(getApplicationContext(), 0, tempList);
			mNodataView3.setVisibility(View.VISIBLE);
			tab3ListView.addHeaderView(mNodataView3,null,false);
		}
		tab3ListView.setAdapter(tab3Adapter);
	}
	
	
	
	private void loadEmergenceCall() {
		JSONObject getParamObject = connectionUtil.getGetConnectParamJson();
		BDLocation lastLocation=BaiduLocationUtil.getInstance(getApplicationContext())
				.getLastLocation();
		try {
			getParamObject.put("lat", lastLocation.getLatitude());
			getParamObject.put("lng", lastLocation.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> nvps = connectionUtil.getPostConnectParam(getParamObject);
		BaseTask bt = new BaseTask(ddi, this,getSupportFragmentManager(), "api_telphone_all", 
				null, nvps, "api_telphone_all");
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	
	/**
	 * -------------------------------------------------------------------------------------
	 * ---------------------------获取服务器相应部分START--------------------------------------
	 * -------------------------------------------------------------------------------------
	 */
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String result, boolean isCache, String cmd)
				throws Exception {
			JSONObject resultJson = new JSONObject(result);
			if (200 == resultJson.optInt("status")) {
				JSONArray array = resultJson.optJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						TelType tempTel=TelType.getInstanceFromJSON(array.getString(i));
						if(!TextUtility.isEmpty(tempTel.getTypeName())){
							if(tempTel.getTypeName().equals("报警")){
								type110=tempTel;
							}else if (tempTel.getTypeName().equals("保险")) {
								typeInsurance=tempTel;
							}
							else if (tempTel.getTypeName().equals("汽修")) {
								typeBusRepair=tempTel;
							}
						}
					}
				} else {
					return;
				}
			} else {
				return;
			}
			initView();

		}
	};
	
	/**
	 * -------------------------------------------------------------------------------------
	 * ---------------------------获取服务器相应部分END--------------------------------------
	 * -------------------------------------------------------------------------------------
	 */
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i <informationRadioButtons.size(); i++) {
			RadioButton rb = informationRadioButtons.get(i);
			View view = mReportGlideBlocks.get(i);
			if (informationRadioButtons.get(i).getId() == checkedId) {
				rb.setTextColor(getResources().getColor(R.color.button));
				view.setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(i);
				continue;
			}
			informationRadioButtons.get(i).setTextColor(Color.BLACK);
			view.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onPageSelected(int position) {
		try {
			informationRadiogroup.check(informationRadioButtons.get(position).getId());
			selector = position + 1;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
}
