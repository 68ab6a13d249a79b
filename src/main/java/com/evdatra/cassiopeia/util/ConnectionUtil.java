/*
 * Holds the server endpoint names and builds the request parameters that BaseTask sends, with
 * optional paging state. Each getInstance call returns a new object that keeps a Context for
 * reading the login token. getGetConnectParamJson puts the token into a JSON object, plus pageSize
 * and pageNo when paging is on. getPostConnectParam wraps that JSON as the single json form field.
 * Callers page through results by storing the total with setTotalPage and calling gotoNextPage
 * while hasNextPage returns true.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionUtil {

	/**
	 * These endpoint names are appended to the base url by BaseTask unless a request marks its url
	 * as complete.
	 */
	public static final String API_ALL_SCORE_LIST = "api_all_score_list";
	// 获取消息的数量
	public static final String API_MESSAGE_NUM = "api_message_num";
	public static final String API_SHARE_SCORE = "api_share_score";
	// 取得布局首页
	public static final String API_INDEX_TOPS = "api_index_tops";
	// 取得广告列表
	public static final String ADVERT_LIST = "api_index_ads";
	// 登录接口
	public static final String INTERFACE_USER_LOGIN = "interface_user_login";
	// 注册接口
	public static final String INTERFACE_USER_REGIST = "interface_user_regist";
	// 修改密码
	public static final String API_USER_UPDATE_PWD = "api_user_update_pwd";
	// 更新用户信息
	public static final String API_USER_UPDATE = "api_user_update";
	// 重置密码
	public static final String API_RESET_PASS = "api_user_reset_pwd";
	// 客户端注册设备标识
	public static final String INTERFACE_USER_DEVICETOKEN = "interface_user_devicetoken";
	// 车辆列表
	public static final String API_CAR_LIST = "api_car_list";
	// 删除车辆
	public static final String API_CAR_DELETE = "api_car_delete";
	// 新增/编辑车辆
	public static final String API_CAR_ADD = "api_car_save";
	// 车型字典
	public static final String API_BAIDU_TYPES = "api_baidu_types";
	// 车辆咨询
	public static final String API_CONSULT_LIST = "api_consult_list";
	// 天气咨询
	public static final String API_CONSULT_WEATHER = "api_consult_weather";
	// 取消/预约维护通知
	public static final String API_USERDATUM_SAVE = "api_userdatum_save";
	// 读取用户设置维护通知的值
	public static final String API_USERDATUM_LOAD = "api_userdatum_load";
	// 油耗记录
	public static final String API_FUEL_SAVE = "api_fuel_save";
	// 油耗列表
	public static final String API_FUEL_LIST = "api_fuel_list";
	public static final String API_GASSTATION_LIST = "api_gasstation_list";
	// 油号列表
	public static final String API_OILNO_LIST = "api_oilno_list";
	// 取得服务列表
	public static final String API_SKILL_LIST = "api_skill_list";
	// 点赞/支持
	public static final String API_ADD_COMMENT = "api_add_comment";
	// 意见反馈
	public static final String API_COMPLAIN_SAVE = "api_complain_save";
	// 意见反馈的类型
	public static final String API_COMPLAINTYPE_LIST = "api_complaintype_list";
	// 活动列表
	public static final String API_ACTIVITY_LIST = "api_activity_list";
	// 活动细节页面
	public static final String API_ACTIVITY_DETAILS = "api_activity_details";
	// 参加活动
	public static final String API_JOIN_ACTIVITY = "api_join_activity";

	// 获取客户
	public static final String API_CUSTOMER_LIST = "api_customer_list";

	// 获取消息
	public static final String API_MESSAGE_LIST = "api_message_list";
	// 获取消息信息
	public static final String API_MESSAGE_INFO = "api_message_info";

	public static final String API_FILE_UPLOAD = "api_file_upload";
	// 车辆咨询文章
	public static final String API_CONSULT_DETAIL = "api_consult_detail";
	//消息列表
	public static final String API_MSG_LIST = "api_msg_list";
	//消息详情
	public static final String API_MSG_DETAILS = "api_msg_details";
	//券列表
	public static final String API_MYCOUPON_LIST = "api_mycoupon_list";
	//积分兑换接口
	public static final String API_SCORECOUPON_CONVERT = "api_scorecoupon_convert";
	//我的积分券列表
	public static final String API_MYSCORECOUPON_LIST = "api_myscorecoupon_list";
	//我的积分券详情
	public static final String API_MYSCORECOUPON_DETAIL = "api_myscorecoupon_detail";
	//积分兑换列表
	public static final String API_SCORECOUPON_LIST = "api_scorecoupon_list";	
	//联系电话
	public static final String API_TELPHONE_ALL ="api_telphone_all";
	//消费积分列表
	public static final String API_CONSUME_SCORE_LIST = "api_consume_score_list";
	//版本信息
	public static final String API_GET_VERSION ="api_get_version";

	/**
	 * Keys under which getGetConnectParamJson writes the page number and page size. TOTAL_PAGE
	 * names the total page count.
	 */
	public static final String PAGE_INDEX = "pageNo";
	public static final String PAGE_SIZE = "pageSize";
	public static final int DEFUALT_PAGE_SIZE = 15;
	public static final String TOTAL_PAGE = "totalPage";
	/**
	 * pageIndex and totalPage both start at 1, so hasNextPage returns false until a larger total
	 * is set.
	 */
	private int pageIndex, pageSize, totalPage;
	// 是否分页
	private boolean isMultiPage = false;
	// 内置上下文，为了取token
	Context context;

	private ConnectionUtil(boolean isMuliPage, int pageSize, Context context) {
		this.isMultiPage = isMuliPage;
		this.pageSize = pageSize;
		pageIndex = 1;
		this.totalPage = 1;
		this.context=context;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Only moves the counter forward, and the next getGetConnectParamJson sends the new pageNo. No
	 * upper bound is checked here, so callers test hasNextPage first.
	 */
	public void gotoNextPage() {
		this.pageIndex++;
	}

	/**
	 * 初始化默认的值
	 * 
	 */
	private ConnectionUtil(Context context) {
		this(false, DEFUALT_PAGE_SIZE,context);
	}

	/**
	 * 通过默认参数创建
	 * 
	 * @return
	 */
	public static ConnectionUtil getInstance(Context context) {
		return new ConnectionUtil(context);
	}

	/**
	 * 默认是否是多页显示，默认页面大小为15,
	 * 
	 * @param isMutliPage 是否多页带分页
	 * @return
	 */
	public static ConnectionUtil getInstance(boolean isMutliPage,Context context) {
		return new ConnectionUtil(isMutliPage, DEFUALT_PAGE_SIZE,context);
	}

	/**
	 * 第一个参数 pageSize 默认回显每页的大小
	 * 
	 * @param pageSize
	 */
	public static ConnectionUtil getInstance(int pageSize, Context context) {
		// Passing a page size always turns paging on, while the one-argument form leaves it off.
		return new ConnectionUtil(true, pageSize,context);
	}

	/**
	 * 查询是否还有多余页面
	 */
	public boolean hasNextPage() {
		// For example, pageIndex 2 and totalPage 3 give true. After gotoNextPage moves pageIndex
		// to 3, the result is false.
		return pageIndex < totalPage;
	}

	/**
	 * 取出params Json参数
	 * 
	 */
	public JSONObject getGetConnectParamJson() {
		// Returns a new object on each call, so callers can add their own fields without changing
		// later requests. A JSONException is printed, and whatever was put before it is still
		// returned.
		JSONObject params = new JSONObject();
		try {
			// The token is always sent, and BaseTask strips it again when it builds its cache key.
			params.put("token", LoginCacheUtil.getToken(context));
			if (this.isMultiPage) {
				params.put(PAGE_SIZE, this.pageSize);
				params.put(PAGE_INDEX, this.pageIndex);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 处理post网络访问
	 * 
	 * @param param
	 */
	public List<NameValuePair> getPostConnectParam(JSONObject param) {
		List<NameValuePair> postParam = new ArrayList<NameValuePair>();
		// BaseTask reads postParams.get(0) as the request JSON for its cache key, so this field
		// must stay first.
		postParam.add(new BasicNameValuePair("json", param.toString()));
		return postParam;
	}

	/**
	 * 处理post网络访问
	 */
	public List<NameValuePair> getPostConnectParam() {
		// Sends the same default token and paging fields as a GET request, wrapped as a POST form.
		JSONObject param = this.getGetConnectParamJson();
		return getPostConnectParam(param);
	}
}
