/*
 * Lists nearby service points of one type around the last known Baidu location and lets the user
 * navigate to one through an installed map app. onCreate reads the type from the intent, fills
 * mapList with the map apps found installed, then calls loadGasStation. That method puts lat/lng,
 * plus the type name for non-gas types, into the ConnectionUtil parameter JSON and picks
 * "api_gasstation_list" or "api_baidu_types". The ddi callback replaces the whole list or swaps in
 * the no-data view. A tap stores selectstation and opens a SelectItemPopupWindow of map apps, and
 * type_item launches the chosen app's marker or navigation URI.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.GasStationListAdapter;
import com.evdatra.cassiopeia.fragment.SelectItemPopupWindow;
import com.evdatra.cassiopeia.model.Gasstation;
import com.evdatra.cassiopeia.model.ServiceType;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.AppUtil;
import com.evdatra.cassiopeia.util.BaiduLocationUtil;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.TextUtility;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasStationListActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView gasStaionList;
	private List<Gasstation> gasstations;

	BaiduLocationUtil baiduUtil;
	ConnectionUtil mConnectionUtil;
	LinearLayout mNodataView;
	
	public static final String LOG_TAG = "GasStationListActivity";

	/**
	 * Defaults to gas stations when the activity is started without extras.
	 */
	int type = ServiceType.GAS_STATION;
	
	public static final String INTENT_SERVICE_TYPE = "serviceType";
	
	GasStationListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_station_list);
		
		gasstations = new ArrayList<Gasstation>();
		
		//实例化定位功能
		baiduUtil = BaiduLocationUtil.getInstance(getApplicationContext());
		//实例化Http请求
		mConnectionUtil = ConnectionUtil.getInstance(true, getApplicationContext());
		if(getIntent().getExtras() != null){
			// If extras exist but lack this key, Bundle.getInt yields 0.
			type = getIntent().getExtras().getInt(INTENT_SERVICE_TYPE);
		}
		setTitle(ServiceType.getTypeName(type));
		gasStaionList = (ListView) findViewById(R.id.gas_station_listview);
		mNodataView = (LinearLayout) findViewById(R.id.no_data_linearlayout);
		((TextView)mNodataView.getChildAt(0)).setText("附近暂无"+ServiceType.getTypeName(type));
		adapter = new GasStationListAdapter(this, 0, gasstations);
		gasStaionList.setAdapter(adapter);
		gasStaionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight to list indices because this ListView has no header.
				selectstation = gasstations.get(position);
				
				// mapList is filled later in onCreate, before any tap can arrive; an empty list
				// means neither map app was found.
				if(mapList.size() != 0){
					confirm = new SelectItemPopupWindow(type_item, GasStationListActivity.this, mapList, "key", "package");
					confirm.show();
				}else{
					Toast.makeText(getApplicationContext(), "未安装地图软件", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
		// Each entry's "key" value identifies the app for type_item, while its "package" value
		// holds the display name; the popup receives both key names.
		if(AppUtil.isPkgInstalled(getApplicationContext(), "com.baidu.BaiduMap")){
			Map<String,String> map = new HashMap<String, String>();
			map.put("key", "baidu");
			map.put("package", "百度地图");
			mapList.add(map);
		}
		if(AppUtil.isPkgInstalled(getApplicationContext(), "com.autonavi.minimap")){
			Map<String,String> map = new HashMap<String, String>();
			map.put("key", "autonavi");
			map.put("package", "高德地图");
			mapList.add(map);
		}

		loadGasStation();
	}
	
	private void loadGasStation() {
		String url = null;
		JSONObject getConnectParamJson = mConnectionUtil.getGetConnectParamJson();
		try {
			// Coordinates come from the most recent location held by BaiduLocationUtil; no new fix
			// is requested here.
			BDLocation location = baiduUtil.getLastLocation();
			getConnectParamJson.put("lat", location.getLatitude());
			getConnectParamJson.put("lng", location.getLongitude());
			//加油站以外的类型走百度类型搜索
			if(type != ServiceType.GAS_STATION){
				getConnectParamJson.put("typeName", ServiceType.getTypeName(type));
				url = "api_baidu_types";
			}else{
				url = "api_gasstation_list";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The JSON built above is turned into POST parameters by ConnectionUtil.
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), url, null, postParam, url);
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);			
		BaseTask.taskExecute(bt);
	}

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject data = new JSONObject(json);
			if (200 == data.optInt("status")) {
				JSONArray array = data.optJSONArray("list");
				// Results are not paged: every reply discards the previous stations first.
				gasstations.clear();
				if (array != null && array.length() > 0) {
					mNodataView.setVisibility(View.GONE);
					gasStaionList.setVisibility(View.VISIBLE);
					for (int i = 0; i < array.length(); i++) {
						Gasstation station = Gasstation.getInstanceFromJSON(array.getString(i));
						// Entries that fail to parse are skipped rather than added as null.
						if(station != null) {
							gasstations.add(station);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// An empty or missing "list" hides the ListView and shows the no-data message
					// instead; replies with other statuses change nothing.
					mNodataView.setVisibility(View.VISIBLE);
					gasStaionList.setVisibility(View.GONE);
				}
			}
		}

	};
	
	
	
	/**************** 导航部分 *****************/
	
	/** 地图选择 */
	List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
	/**
	 * Set by the item click and read by type_item; the null check there covers a selection made
	 * before any tap.
	 */
	Gasstation selectstation = null;
	private SelectItemPopupWindow confirm;
	SelectItemPopupWindow.ISelectItem type_item = new SelectItemPopupWindow.ISelectItem() {
		@Override
		public void onItemSelected(String key) {
			if(selectstation != null){
				
				// The marker text prefers the station's locationName and falls back to its name.
				if (key.equals("baidu")) {
					String addrinfo = "";
					if(!TextUtility.isEmpty(selectstation.getLocationName())){
						addrinfo += selectstation.getLocationName();
					}else{
						addrinfo += selectstation.getName();
					}

					//如果安装了百度地图，直接跳转到百度地图
					if(AppUtil.isPkgInstalled(getApplicationContext(), "com.baidu.BaiduMap")){
						// Name and address are URI-encoded, while coordinates are inserted raw as
						// "lat,lng"; Intent.getIntent parses this intent: URI, including the
						// target scheme and package.
						String uri = "intent://map/marker?title="+Uri.encode(selectstation.getName())+"&content="+Uri.encode(addrinfo)+
								"&location="+selectstation.getLat()+","+selectstation.getLng()
								+"&src=parsec|cassiopeia#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
						
						// Parse and launch failures are only logged, and the popup is still
						// dismissed below.
						try {
							 Intent intent = Intent.getIntent(uri); 
							 startActivity(intent);
							 Log.v(LOG_TAG, uri);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
					}
				}
				
				// A separate if rather than else; the keys differ, so at most one branch launches.
				if (key.equals("autonavi")) {
					//如果安装了高德地图，直接跳转到高德地图
					if(AppUtil.isPkgInstalled(getApplicationContext(), "com.autonavi.minimap")){
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="+
									Uri.encode(selectstation.getName())
									+"&poiname="+Uri.encode(selectstation.getName())+"&poiid=BGVIS&lat="+
									selectstation.getLat()+"&lon="+selectstation.getLng()+"&dev=0&style=1"));
					        // Restricting the intent to this package stops another app from
					        // handling the navi URI.
					        intent.setPackage("com.autonavi.minimap");
					        startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
					}
				}
				
				// Dismissed after either branch, but only when a station was selected.
				confirm.dismiss();
			}
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}
