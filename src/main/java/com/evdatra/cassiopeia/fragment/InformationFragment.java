/*
 * Shows five paged lists of consult items plus a weather header with city, temperature, icon and
 * date. onCreateView builds one list page per tab inside a ViewPager and gives each page its own
 * adapter and data list. Every page shares the same refresh and load-more callbacks. It then
 * requests the weather and all five lists. Every network result comes back through the single ddi
 * callback, which routes on the backparams string: "1" to "5" for a tab, "api_consult_weather" for
 * the weather. The selector field names the visible tab, and refresh, load-more and item clicks
 * act on that tab; onCheckedChanged and onPageSelected keep the radio buttons and the pager in
 * step.
 */
package com.evdatra.cassiopeia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.InformationDetailActivity;
import com.evdatra.cassiopeia.adapter.InformationListAdapter;
import com.evdatra.cassiopeia.adapter.InformationPagerAdapter;
import com.evdatra.cassiopeia.listener.XListListener;
import com.evdatra.cassiopeia.model.Consult;
import com.evdatra.cassiopeia.model.Weather;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.BaiduLocationUtil;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.DateUtil;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.util.WeatherCacheUtil;
import com.evdatra.cassiopeia.view.PageListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pager listener and radio-group listener, so a swipe and a tab tap each end up
 * updating both the pager and the tab bar.
 */
public class InformationFragment extends BaseFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Weather header views, filled from the "api_consult_weather" branch of ddi.
	 */
	private ImageView weather_img;
	private TextView weather_msg;
	private TextView weather_addr;
	private LinearLayout writher_title;
	private LinearLayout weather_show_addr;
	private TextView dateTextView;

	/**
	 * The radio buttons are read in child order, so button i, glide block i and pager page i all
	 * describe tab i + 1.
	 */
	private RadioGroup informationRadiogroup;
	private List<RadioButton> informationRadioButtons;
	/**
	 * Underline bars under the tabs; onCheckedChanged shows the one whose index matches the
	 * checked button and hides the rest.
	 */
	private List<View> mReportGlideBlocks;
	/**
	 * Page order here is tab order; onPageSelected turns page index 0 into selector 1.
	 */
	private List<View> informationPagerViews;
	private ViewPager mViewPager;
	private InformationPagerAdapter mPagerAdapter;
	private PageListView tab1ListView;
	private PageListView tab2ListView;
	private PageListView tab3ListView;
	private PageListView tab4ListView;
	private PageListView tab5ListView;
	/**
	 * Each list is handed to its tab's adapter. ddi clears it when page 1 arrives with items and
	 * appends when a later page arrives, then calls notifyDataSetChanged.
	 */
	private List<Consult> tab1DataList = new ArrayList<Consult>();
	private List<Consult> tab2DataList = new ArrayList<Consult>();
	private List<Consult> tab3DataList = new ArrayList<Consult>();
	private List<Consult> tab4DataList = new ArrayList<Consult>();
	private List<Consult> tab5DataList = new ArrayList<Consult>();
	private InformationListAdapter tab1Adapter;
	private InformationListAdapter tab2Adapter;
	private InformationListAdapter tab3Adapter;
	private InformationListAdapter tab4Adapter;
	private InformationListAdapter tab5Adapter;
	/**
	 * Per-tab paging state: loadData reads the page index and page size from these, and ddi writes
	 * the total page count and reads hasNextPage.
	 */
	private ConnectionUtil tab1ConnectionUtil;
	private ConnectionUtil tab2ConnectionUtil;
	private ConnectionUtil tab3ConnectionUtil;
	private ConnectionUtil tab4ConnectionUtil;
	private ConnectionUtil tab5ConnectionUtil;
	/**
	 * Each tab inflates its own no-data view, because one view can only be added as a header to
	 * one list.
	 */
	private LinearLayout tab1NodataView, tab2NodataView, tab3NodataView, tab4NodataView, tab5NodataView;
	/**
	 * Overwritten once per tab in onCreateView, so afterwards it holds only the tab 5 listener.
	 * Each list keeps its own listener, and all of them call the same refresh and loadMore
	 * objects.
	 */
	private XListListener mListListener;

	/**
	 * Each tab has its own no-data view and flag. A flag records whether that tab's no-data header
	 * has been added to its list.
	 */
	boolean tab1NotdataAdded, tab2NotdataAdded, tab3NotdataAdded, tab4NotdataAdded, tab5NotdataAdded, isLoadMoreAdded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_information, container, false);

		weather_img = (ImageView) view.findViewById(R.id.img_weather);
		weather_msg = (TextView) view.findViewById(R.id.weather_msg);
		weather_addr = (TextView) view.findViewById(R.id.weather_addr);
		writher_title = (LinearLayout) view.findViewById(R.id.writher_title);
		weather_show_addr = (LinearLayout) view.findViewById(R.id.weather_show_addr);
		dateTextView = (TextView) view.findViewById(R.id.date_textview);
		// Tapping the address area clears the stored weather and requests it again.
		weather_show_addr.setOnClickListener(weather_click);

		informationRadiogroup = (RadioGroup) view.findViewById(R.id.information_radiogroup);
		informationRadioButtons = new ArrayList<RadioButton>();

		// Every child of the group is cast to RadioButton. There must be no more children than the
		// five glide blocks, because onCheckedChanged indexes both lists with the same i.
		for (int i = 0; i < informationRadiogroup.getChildCount(); i++)
			informationRadioButtons.add((RadioButton) informationRadiogroup.getChildAt(i));
		informationRadiogroup.setOnCheckedChangeListener(this);
		mReportGlideBlocks = new ArrayList<View>();
		mReportGlideBlocks.add(view.findViewById(R.id.glide_block1));
		mReportGlideBlocks.add(view.findViewById(R.id.glide_block2));
		mReportGlideBlocks.add(view.findViewById(R.id.glide_block3));
		mReportGlideBlocks.add(view.findViewById(R.id.glide_block4));
		mReportGlideBlocks.add(view.findViewById(R.id.glide_block5));
		// viewpager start
		informationPagerViews = new ArrayList<View>();
		// The page is inflated without a parent, so the layout keeps no XML layout params.
		// Match-parent params are set by hand before the page goes into the pager.
		tab1ListView = (PageListView) inflater.inflate(R.layout.cv_information_list, null);
		tab1ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab1ListView);

		tab2ListView = (PageListView) inflater.inflate(R.layout.cv_information_list, null);
		tab2ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab2ListView);

		tab3ListView = (PageListView) inflater.inflate(R.layout.cv_information_list, null);
		tab3ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab3ListView);

		tab4ListView = (PageListView) inflater.inflate(R.layout.cv_information_list, null);
		tab4ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab4ListView);

		tab5ListView = (PageListView) inflater.inflate(R.layout.cv_information_list, null);
		tab5ListView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		informationPagerViews.add(tab5ListView);

		mViewPager = (ViewPager) view.findViewById(R.id.information_list);
		// The adapter gets the page list in tab order, so pager item i shows tab i + 1.
		mPagerAdapter = new InformationPagerAdapter(informationPagerViews);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		// Each tab field is filled by its own getInstance call. Page state is always read through
		// the tab's own field.
		tab1ConnectionUtil = ConnectionUtil.getInstance(getActivity());
		tab2ConnectionUtil = ConnectionUtil.getInstance(getActivity());
		tab3ConnectionUtil = ConnectionUtil.getInstance(getActivity());
		tab4ConnectionUtil = ConnectionUtil.getInstance(getActivity());
		tab5ConnectionUtil = ConnectionUtil.getInstance(getActivity());
		tab1NodataView = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		tab2NodataView = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		tab3NodataView = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		tab4NodataView = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		tab5NodataView = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);
		// 1
		tab1Adapter = new InformationListAdapter(getActivity(), 0, tab1DataList);
		tab1ListView.setAdapter(tab1Adapter);
		// Refresh and loadMore do not know which list fired. They act on selector, the visible
		// tab, which works because only the visible list can be pulled.
		mListListener = new XListListener(getActivity(), refresh, loadMore);
		tab1ListView.setXListViewListener(mListListener);
		tab1ListView.setRecyclerListener(tab1Adapter);
		tab1ListView.setOnScrollListener(tab1Adapter);
		tab1ListView.setPullRefreshEnable(true);
		// Load-more stays off until a response for this tab reports a next page through
		// hasNextPage.
		tab1ListView.setPullLoadEnable(false);

		// The raw click position is passed on, and goInformationDetails subtracts one and uses
		// selector to pick the list.
		tab1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goInformationDetails(position);
			}
		});
		// 2
		tab2Adapter = new InformationListAdapter(getActivity(), 0, tab2DataList);
		tab2ListView.setAdapter(tab2Adapter);
		mListListener = new XListListener(getActivity(), refresh, loadMore);
		tab2ListView.setXListViewListener(mListListener);
		tab2ListView.setRecyclerListener(tab2Adapter);
		tab2ListView.setOnScrollListener(tab2Adapter);
		tab2ListView.setPullRefreshEnable(true);
		tab2ListView.setPullLoadEnable(false);
		tab2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goInformationDetails(position);
			}
		});
		// 3
		tab3Adapter = new InformationListAdapter(getActivity(), 0, tab3DataList);
		tab3ListView.setAdapter(tab3Adapter);
		mListListener = new XListListener(getActivity(), refresh, loadMore);
		tab3ListView.setXListViewListener(mListListener);
		tab3ListView.setRecyclerListener(tab3Adapter);
		tab3ListView.setOnScrollListener(tab3Adapter);
		tab3ListView.setPullRefreshEnable(true);
		tab3ListView.setPullLoadEnable(false);
		tab3ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goInformationDetails(position);
			}
		});
		// 4
		tab4Adapter = new InformationListAdapter(getActivity(), 0, tab4DataList);
		tab4ListView.setAdapter(tab4Adapter);
		mListListener = new XListListener(getActivity(), refresh, loadMore);
		tab4ListView.setXListViewListener(mListListener);
		tab4ListView.setRecyclerListener(tab4Adapter);
		tab4ListView.setOnScrollListener(tab4Adapter);
		tab4ListView.setPullRefreshEnable(true);
		tab4ListView.setPullLoadEnable(false);
		tab4ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goInformationDetails(position);
			}
		});
		// 5
		tab5Adapter = new InformationListAdapter(getActivity(), 0, tab5DataList);
		tab5ListView.setAdapter(tab5Adapter);
		mListListener = new XListListener(getActivity(), refresh, loadMore);
		tab5ListView.setXListViewListener(mListListener);
		tab5ListView.setRecyclerListener(tab5Adapter);
		tab5ListView.setOnScrollListener(tab5Adapter);
		tab5ListView.setPullRefreshEnable(true);
		tab5ListView.setPullLoadEnable(false);
		tab5ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goInformationDetails(position);
			}
		});

		// 获取天气信息
		loadWeather();
		// 加载各栏目数据
		loadData(1);// type
		loadData(2);// type
		loadData(3);
		loadData(4);
		loadData(5);

		return view;
	}

	// 点击天气 初始化天气信息
	View.OnClickListener weather_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WeatherCacheUtil.clearWeatherInfo(getActivity());
			loadWeather();
		}
	};

	/**
	 * Pull-to-refresh on the visible tab: its page index goes back to 1, so the next response for
	 * that tab replaces the list instead of appending. For example, tab 3 on page 4 becomes page 1
	 * and loadData(3) sends pageNo "1".
	 */
	XListListener.IRefresh refresh = new XListListener.IRefresh() {

		@Override
		public void onRefresh() {
			switch (selector) {
			case 1:
				tab1ConnectionUtil.setPageIndex(1);
				break;
			case 2:
				tab2ConnectionUtil.setPageIndex(1);
				break;
			case 3:
				tab3ConnectionUtil.setPageIndex(1);
				break;
			case 4:
				tab4ConnectionUtil.setPageIndex(1);
				break;
			case 5:
				tab5ConnectionUtil.setPageIndex(1);
				break;
			default:
				break;
			}
			loadData(selector);
		}
	};

	/**
	 * Load-more on the visible tab moves its page index forward by one before the request. For
	 * example, tab 2 on page 2 asks for pageNo "3", and ddi appends that page's items after the
	 * existing ones.
	 */
	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {

		@Override
		public void onLoadMore() {
			switch (selector) {
			case 1:
				tab1ConnectionUtil.setPageIndex(tab1ConnectionUtil.getPageIndex() + 1);
				break;
			case 2:
				tab2ConnectionUtil.setPageIndex(tab2ConnectionUtil.getPageIndex() + 1);
				break;
			case 3:
				tab3ConnectionUtil.setPageIndex(tab3ConnectionUtil.getPageIndex() + 1);
				break;
			case 4:
				tab4ConnectionUtil.setPageIndex(tab4ConnectionUtil.getPageIndex() + 1);
				break;
			case 5:
				tab5ConnectionUtil.setPageIndex(tab5ConnectionUtil.getPageIndex() + 1);
				break;
			default:
				break;
			}
			loadData(selector);
		}
	};

	/**
	 * Single result handler for all requests. backparams is the string given to BaseTask: "1" to
	 * "5" from loadData, or "api_consult_weather" from loadWeather. Each branch checks it with
	 * equals, so at most one branch runs per call.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String pJSON, boolean fromCache, String backparams) throws Exception {
			// Tab 1 handling. The branches for tabs 2 to 5 repeat it line for line with their own
			// fields.
			if (backparams.equals("1")) {
				// An empty response only ends the pull-to-refresh state and stamps the time. List,
				// page count and load-more setting stay as they were.
				if (TextUtility.isEmpty(pJSON)) {
					tab1ListView.stopRefresh();
					tab1ListView.setRefreshTime(new Date().toLocaleString());
				} else {
					JSONObject jo = new JSONObject(pJSON);
					// Only a status of 200 is processed. Any other status leaves the list, paging
					// and refresh state as they were.
					if (200 == jo.optInt("status")) {
						tab1ListView.stopRefresh();
						tab1ListView.setRefreshTime(new Date().toLocaleString());
						// A response whose "pageIndex" is not the local page index returns here,
						// after ending the refresh and before the page count or list is touched.
						if (jo.optInt("pageIndex") != tab1ConnectionUtil.getPageIndex()) {
							return;
						}
						// The total page count is stored before hasNextPage is checked below, so
						// that check sees this response's total.
						tab1ConnectionUtil.setTotalPage(jo.optInt("totalPage"));
						JSONArray ja = jo.optJSONArray("list");
						if (ja != null && ja.length() > 0) {
							// Page 1 with items means a first load or a refresh. The old items are
							// dropped, and a no-data header left from an earlier empty result is
							// removed, so the list shows only the new page.
							if (tab1ConnectionUtil.getPageIndex() == 1) {
								tab1DataList.clear();
								if (tab1NotdataAdded) {
									tab1ListView.removeHeaderView(tab1NodataView);
									tab1NotdataAdded = false;
								}
							}
							// Each array element is turned back into a string and parsed into a
							// Consult, then appended in server order.
							for (int i = 0; i < ja.length(); i++) {
								Consult con = Consult.getInstanceFromJSON(ja.getJSONObject(i).toString());
								tab1DataList.add(con);
							}
							tab1Adapter.notifyDataSetChanged();
						} else {// 添加空数据view
							// An empty page 1 adds the no-data view as a non-selectable header, at
							// most once while the tab's flag is set. Empty later pages leave the
							// list as it is.
							if (tab1ConnectionUtil.getPageIndex() == 1 && !tab1NotdataAdded) {
								// The mismatch check above has already returned unless the
								// response page equals the local page, and the local page is 1
								// here. So this test always passes and the list is emptied before
								// the header is shown.
								if (jo.optInt("pageIndex") == 1) {
									tab1DataList.clear();
								}
								tab1Adapter.notifyDataSetChanged();
								tab1ListView.addHeaderView(tab1NodataView, null, false);
								tab1NodataView.setVisibility(View.VISIBLE);
								tab1NotdataAdded = true;
							}
						}
						// Pull-to-refresh stays enabled throughout; only load-more is turned on or
						// off by whether more pages remain.
						if (tab1ConnectionUtil.hasNextPage()) {
							tab1ListView.setPullLoadEnable(true);
						} else {
							tab1ListView.setPullLoadEnable(false);
						}
					}
				}
			}
			// Tab 2 follows the same steps as tab 1, using the tab 2 list, adapter, paging object
			// and no-data flag.
			if (backparams.equals("2")) {
				if (TextUtility.isEmpty(pJSON)) {
					tab2ListView.stopRefresh();
					tab2ListView.setRefreshTime(new Date().toLocaleString());
				} else {
					JSONObject jo = new JSONObject(pJSON);
					if (200 == jo.optInt("status")) {
						tab2ListView.stopRefresh();
						tab2ListView.setRefreshTime(new Date().toLocaleString());
						if (jo.optInt("pageIndex") != tab2ConnectionUtil.getPageIndex()) {
							return;
						}
						tab2ConnectionUtil.setTotalPage(jo.optInt("totalPage"));
						JSONArray ja = jo.optJSONArray("list");
						if (ja != null && ja.length() > 0) {
							if (tab2ConnectionUtil.getPageIndex() == 1) {
								tab2DataList.clear();
								if (tab2NotdataAdded) {
									tab2ListView.removeHeaderView(tab2NodataView);
									tab2NotdataAdded = false;
								}
							}
							for (int i = 0; i < ja.length(); i++) {
								Consult con = Consult.getInstanceFromJSON(ja.getJSONObject(i).toString());
								tab2DataList.add(con);
							}
							tab2Adapter.notifyDataSetChanged();
						} else {// 添加空数据view
							if (tab2ConnectionUtil.getPageIndex() == 1 && !tab2NotdataAdded) {
								if (jo.optInt("pageIndex") == 1) {
									tab2DataList.clear();
								}
								tab2Adapter.notifyDataSetChanged();
								tab2ListView.addHeaderView(tab2NodataView, null, false);
								tab2NodataView.setVisibility(View.VISIBLE);
								tab2NotdataAdded = true;
							}
						}
						if (tab2ConnectionUtil.hasNextPage()) {
							tab2ListView.setPullLoadEnable(true);
						} else {
							tab2ListView.setPullLoadEnable(false);
						}
					}
				}
			}
			// Tab 3, same steps as tab 1 with the tab 3 fields.
			if (backparams.equals("3")) {
				if (TextUtility.isEmpty(pJSON)) {
					tab3ListView.stopRefresh();
					tab3ListView.setRefreshTime(new Date().toLocaleString());
				} else {
					JSONObject jo = new JSONObject(pJSON);
					if (200 == jo.optInt("status")) {
						tab3ListView.stopRefresh();
						tab3ListView.setRefreshTime(new Date().toLocaleString());
						if (jo.optInt("pageIndex") != tab3ConnectionUtil.getPageIndex()) {
							return;
						}
						tab3ConnectionUtil.setTotalPage(jo.optInt("totalPage"));
						JSONArray ja = jo.optJSONArray("list");
						if (ja != null && ja.length() > 0) {
							if (tab3ConnectionUtil.getPageIndex() == 1) {
								tab3DataList.clear();
								if (tab3NotdataAdded) {
									tab3ListView.removeHeaderView(tab3NodataView);
									tab3NotdataAdded = false;
								}
							}
							for (int i = 0; i < ja.length(); i++) {
								Consult con = Consult.getInstanceFromJSON(ja.getJSONObject(i).toString());
								tab3DataList.add(con);
							}
							tab3Adapter.notifyDataSetChanged();
						} else {// 添加空数据view
							if (tab3ConnectionUtil.getPageIndex() == 1 && !tab3NotdataAdded) {
								if (jo.optInt("pageIndex") == 1) {
									tab3DataList.clear();
								}
								tab3Adapter.notifyDataSetChanged();
								tab3ListView.addHeaderView(tab3NodataView, null, false);
								tab3NodataView.setVisibility(View.VISIBLE);
								tab3NotdataAdded = true;
							}
						}
						if (tab3ConnectionUtil.hasNextPage()) {
							tab3ListView.setPullLoadEnable(true);
						} else {
							tab3ListView.setPullLoadEnable(false);
						}
					}
				}

			}
			// 4
			if (backparams.equals("4")) {
				if (TextUtility.isEmpty(pJSON)) {
					tab4ListView.stopRefresh();
					tab4ListView.setRefreshTime(new Date().toLocaleString());
				} else {
					JSONObject jo = new JSONObject(pJSON);
					if (200 == jo.optInt("status")) {
						tab4ListView.stopRefresh();
						tab4ListView.setRefreshTime(new Date().toLocaleString());
						if (jo.optInt("pageIndex") != tab4ConnectionUtil.getPageIndex()) {
							return;
						}
						tab4ConnectionUtil.setTotalPage(jo.optInt("totalPage"));
						JSONArray ja = jo.optJSONArray("list");
						if (ja != null && ja.length() > 0) {
							if (tab4ConnectionUtil.getPageIndex() == 1) {
								tab4DataList.clear();
								if (tab4NotdataAdded) {
									tab4ListView.removeHeaderView(tab4NodataView);
									tab4NotdataAdded = false;
								}
							}
							for (int i = 0; i < ja.length(); i++) {
								Consult con = Consult.getInstanceFromJSON(ja.getJSONObject(i).toString());
								tab4DataList.add(con);
							}
							tab4Adapter.notifyDataSetChanged();
						} else {// 添加空数据view
							if (tab4ConnectionUtil.getPageIndex() == 1 && !tab4NotdataAdded) {
								if (jo.optInt("pageIndex") == 1) {
									tab4DataList.clear();
								}
								tab4Adapter.notifyDataSetChanged();
								tab4ListView.addHeaderView(tab4NodataView, null, false);
								tab4NodataView.setVisibility(View.VISIBLE);
								tab4NotdataAdded = true;
							}
						}
						if (tab4ConnectionUtil.hasNextPage()) {
							tab4ListView.setPullLoadEnable(true);
						} else {
							tab4ListView.setPullLoadEnable(false);
						}
					}
				}

			}
			// 5
			if (backparams.equals("5")) {
				if (TextUtility.isEmpty(pJSON)) {
					tab5ListView.stopRefresh();
					tab5ListView.setRefreshTime(new Date().toLocaleString());
				} else {
					JSONObject jo = new JSONObject(pJSON);
					if (200 == jo.optInt("status")) {
						tab5ListView.stopRefresh();
						tab5ListView.setRefreshTime(new Date().toLocaleString());
						if (jo.optInt("pageIndex") != tab5ConnectionUtil.getPageIndex()) {
							return;
						}
						tab5ConnectionUtil.setTotalPage(jo.optInt("totalPage"));
						JSONArray ja = jo.optJSONArray("list");
						if (ja != null && ja.length() > 0) {
							if (tab5ConnectionUtil.getPageIndex() == 1) {
								tab5DataList.clear();
								if (tab5NotdataAdded) {
									tab5ListView.removeHeaderView(tab5NodataView);
									tab5NotdataAdded = false;
								}
							}
							for (int i = 0; i < ja.length(); i++) {
								Consult con = Consult.getInstanceFromJSON(ja.getJSONObject(i).toString());
								tab5DataList.add(con);
							}
							tab5Adapter.notifyDataSetChanged();
						} else {// 添加空数据view
							if (tab5ConnectionUtil.getPageIndex() == 1 && !tab5NotdataAdded) {
								if (jo.optInt("pageIndex") == 1) {
									tab5DataList.clear();
								}
								tab5Adapter.notifyDataSetChanged();
								tab5ListView.addHeaderView(tab5NodataView, null, false);
								tab5NodataView.setVisibility(View.VISIBLE);
								tab5NotdataAdded = true;
							}
						}
						if (tab5ConnectionUtil.hasNextPage()) {
							tab5ListView.setPullLoadEnable(true);
						} else {
							tab5ListView.setPullLoadEnable(false);
						}
					}
				}

			}
			// Weather result. pJSON is parsed without an emptiness check, so an empty string
			// throws JSONException out of displayData.
			if (backparams.equals("api_consult_weather")) {
				JSONObject json = new JSONObject(pJSON);
				Weather weather = new Weather();
				// Day or night starts at 0, and the night background below is applied only when
				// getDayOrNight is non-zero.
				weather.setDayOrNight(0);// 初始为白天的天气图标
				// 天气信息查询成功
				if (json.optInt("error") == 0) {
					// 解析天气信息
					json = json.optJSONArray("results").getJSONObject(0);
					weather.setCity(json.optString("currentCity"));
					// json now points at the first weather_data entry, and the image request below
					// reads dayPictureUrl from it. On the error path json is still the root
					// object, so dayPictureUrl is looked up there.
					json = json.optJSONArray("weather_data").getJSONObject(0);
					weather.setWeather(json.optString("temperature"));
					weather.setDayInfo(DateUtil.getDate(new Date(), "yyyy-MM-dd"));

				}
				// Set even when the query failed, in which case city and weather hold whatever the
				// new Weather object starts with.
				weather_addr.setText(weather.getCity());
				weather_msg.setText(weather.getWeather());// 设置天气寒暑
				if (0 != weather.getDayOrNight()) {
					// 晚上图标
					writher_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.weither_night));
				}
				// The icon loads asynchronously. Only a completed load replaces the image; start,
				// failure and cancel leave the current icon in place.
				ImageLoader.getInstance().loadImage(json.optString("dayPictureUrl"), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						weather_img.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
				// Day info is set here only in the success branch, formatted as year-month-day. A
				// failed query hides the date row.
				if (!TextUtility.isEmpty(weather.getDayInfo())) {
					dateTextView.setText(weather.getDayInfo());
					dateTextView.setVisibility(View.VISIBLE);
				} else {
					dateTextView.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the header title and hides the left title button.
		setTitle(getResources().getString(R.string.information));// 设置头部标题
		setLeftTitleButtonGone();
	}

	/**
	 * Tab tap or programmatic check. It recolors every button, shows only the matching underline
	 * and moves the pager to that index.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < informationRadioButtons.size(); i++) {// 遍历RadioButton，选中则变色，并使底部条的可视属性为可见,不选中则变回去
			RadioButton rb = informationRadioButtons.get(i);
			View glideBlock = mReportGlideBlocks.get(i);
			// Matching is by view id, so index i comes from the button's position in the group,
			// not from the id value.
			if (informationRadioButtons.get(i).getId() == checkedId) {
				rb.setTextColor(this.getActivity().getResources().getColor(R.color.button));
				glideBlock.setVisibility(View.VISIBLE);
				// If the page actually changes, ViewPager calls onPageSelected, which sets
				// selector. If the page is already current, nothing further happens.
				mViewPager.setCurrentItem(i);// 根据选择切换图片(页)
			} else {
				informationRadioButtons.get(i).setTextColor(Color.BLACK);
				glideBlock.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * One-based number of the visible tab. It starts at 1 to match the pager's first page, and
	 * refresh, loadMore and goInformationDetails all switch on it.
	 */
	int selector = 1;

	/**
	 * Swipe handler. Checking the button re-enters onCheckedChanged, whose setCurrentItem targets
	 * the page already shown. selector is set after the check, so if get(arg0) throws, selector
	 * keeps its old value.
	 */
	@Override
	public void onPageSelected(int arg0) {
		try {
			informationRadiogroup.check(informationRadioButtons.get(arg0).getId());
			// Page index 0 becomes selector 1, so pages 0 to 4 map to tabs 1 to 5.
			selector = arg0 + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cleared by the first loadData call, so only that request shows a progress indicator.
	 */
	boolean isFirstLoad = true;

	/**
	 * Builds and runs the list request for tab number type (1 to 5). The paging values come from
	 * that tab's ConnectionUtil, and type comes back unchanged as backparams so ddi can route the
	 * response.
	 */
	private void loadData(int type) {
		JSONObject param = ConnectionUtil.getInstance(getActivity()).getGetConnectParamJson();
		try {
			// A type outside 1 to 5 sends no pageNo or pageSize, but still sends state and still
			// fires the request.
			switch (type) {
			case 1:
				param.put("pageNo", String.valueOf(tab1ConnectionUtil.getPageIndex()));
				param.put("pageSize", String.valueOf(tab1ConnectionUtil.getPageSize()));
				break;
			case 2:
				param.put("pageNo", String.valueOf(tab2ConnectionUtil.getPageIndex()));
				param.put("pageSize", String.valueOf(tab2ConnectionUtil.getPageSize()));
				break;
			case 3:
				param.put("pageNo", String.valueOf(tab3ConnectionUtil.getPageIndex()));
				param.put("pageSize", String.valueOf(tab3ConnectionUtil.getPageSize()));
				break;
			case 4:
				param.put("pageNo", String.valueOf(tab4ConnectionUtil.getPageIndex()));
				param.put("pageSize", String.valueOf(tab4ConnectionUtil.getPageSize()));
				break;
			case 5:
				param.put("pageNo", String.valueOf(tab5ConnectionUtil.getPageIndex()));
				param.put("pageSize", String.valueOf(tab5ConnectionUtil.getPageSize()));
				break;
			default:
				break;
			}
			// 查询类型，从0开始
			param.put("state", type - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> nameValuePairs = ConnectionUtil.getInstance(getActivity()).getPostConnectParam(param);

		// The request name is "api_consult_list", and String.valueOf(type) is the routing key ddi
		// compares against "1" to "5".
		BaseTask t = new BaseTask(ddi, //
				getActivity(), //
				getActivity().getSupportFragmentManager(), //
				"api_consult_list", //
				null, //
				nameValuePairs, //
				String.valueOf(type));
		// List requests are not cached, so every refresh or page load goes to the network.
		t.setDoCache(false);
		t.setDoTips(true);
		if (isFirstLoad) {
			t.setProgress(true);
			isFirstLoad = false;
		} else
			t.setProgress(false);
		BaseTask.taskExecute(t);
	}

	/**
	 * 获取天气信息
	 */
	private void loadWeather() {
		// Uses the last known location, or the default coordinates when none is available yet.
		BDLocation loc = BaiduLocationUtil.getInstance(getActivity()).getLastLocation();
		double lat, lng;
		if (loc != null) {
			lat = loc.getLatitude();
			lng = loc.getLongitude();
		} else {
			lat = Constants.DEFUALT_LAT;
			lng = Constants.DEFUALT_LNG;
		}
		// The location is sent longitude first, then latitude. The base address can be overridden
		// through the "cassiopeia.weather.url" system property.
		String REQURL_WEATHER = System.getProperty("cassiopeia.weather.url", "http://api.map.baidu.com/") + "telematics/v3/weather?location=" + lng + "," + lat + "&output=json&ak=" + "YOUR_BAIDU_AK";
		// Unlike list requests, this passes the full URL and "api_consult_weather" as the routing
		// key that ddi checks.
		BaseTask t = new BaseTask(ddi, getActivity(), getActivity().getSupportFragmentManager(), REQURL_WEATHER, new JSONObject().toString(), null, "api_consult_weather", true);
		// Caching is on for weather. weather_click clears the stored weather before calling this
		// again.
		t.setDoCache(true);
		t.setDoTips(true);
		t.setProgress(false);
		BaseTask.taskExecute(t);
	}

	/**
	 * 跳转到咨询详情
	 * 
	 */
	private void goInformationDetails(int pPosition) {
		// Click positions run one ahead of data indices: position 1 opens item 0, and position 0
		// or any index past the list returns without opening anything. When the no-data header
		// shows, the list is empty, so every click returns.
		pPosition--;
		Bundle bundle = new Bundle();
		// The list is chosen by selector, the visible tab, which is the tab whose list was
		// clicked.
		switch (selector) {
		case 1:
			if (pPosition >= 0 && pPosition < tab1DataList.size()) {
				bundle.putString("id", "" + tab1DataList.get(pPosition).getId());
			} else {
				return;
			}
			break;
		case 2:
			if (pPosition >= 0 && pPosition < tab2DataList.size()) {
				bundle.putString("id", "" + tab2DataList.get(pPosition).getId());
			} else {
				return;
			}
			break;
		case 3:
			if (pPosition >= 0 && pPosition < tab3DataList.size()) {
				bundle.putString("id", "" + tab3DataList.get(pPosition).getId());
			} else {
				return;
			}
			break;
		case 4:
			if (pPosition >= 0 && pPosition < tab4DataList.size()) {
				bundle.putString("id", "" + tab4DataList.get(pPosition).getId());
			} else {
				return;
			}
			break;
		case 5:
			if (pPosition >= 0 && pPosition < tab5DataList.size()) {
				bundle.putString("id", "" + tab5DataList.get(pPosition).getId());
			} else {
				return;
			}
			break;
		// A selector outside 1 to 5 still opens the detail screen, with an empty bundle and no
		// "id".
		default:
			break;
		}
		// The detail screen gets the item id as a string under "id", started with request code 0.
		Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
}
