/*
 * Runs one HTTP GET or POST off the UI thread and hands the response to a DisplayDataInterface on
 * the UI thread. The constructor builds a cache key from the url plus the request JSON without its
 * token. doInBackground first publishes any cached copy stored under that key, or null, which
 * opens the progress dialog. It then fetches, stores the fresh response and returns it.
 * onPostExecute closes the dialog and either shows a toast for a transport failure or passes the
 * JSON to displayData, so a request with a cache hit reaches displayData twice. Start tasks
 * through taskExecute so newer platforms use the shared pool.
 */
package com.evdatra.cassiopeia.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.ProgressDialogFragment;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.util.WebCacheData;
import com.evdatra.cassiopeia.util.WebCacheORMHelper;
import com.evdatra.cassiopeia.util.WebUtility;
import com.evdatra.cassiopeia.util.exception.HttpErrorException;
import com.evdatra.cassiopeia.util.exception.HttpFailException;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * extends AsyncTask<String,WebCacheData,String>
 * 
 * 默认的网络访问异步任务，返回结果有三种：HttpError http访问出现问题 /HttpFail 数据访问出现问题 /JSON顺利返回
 */
public class BaseTask extends AsyncTask<String, WebCacheData, String> {

	// 显示数据的接口

	public interface DisplayDataInterface {
		/**
		 * Called on the UI thread, first with cached content (isFromCache true) and then with the
		 * network result. whichRequest echoes the tag given to the constructor, so one handler can
		 * tell requests apart. Any exception it throws is caught and printed by BaseTask.
		 */
		public void displayData(String json, boolean isFromCache,
				String whichRequest) throws Exception;
	}

	// http错误时返回的json值， http不成功时候返回值
	private static final String HttpError = "HttpError";

	/**
	 * These sentinels replace retjson when WebUtility throws, and onPostExecute compares retjson
	 * with them to pick a toast instead of calling displayData.
	 */
	private static final String HttpFail = "HttpFail";

	// 解析返回JSON的类
	DisplayDataInterface ddi;

	/**
	 * Created on first use by getThreadPoolInstance and shared by every task started through
	 * taskExecute.
	 */
	private static Executor threadpool;
	
	public static Executor getThreadPoolInstance(){
		if(threadpool==null){
			//取线程池为缓存线程池，线程不够时候自动加
			threadpool = Executors.newCachedThreadPool();
		}
		return threadpool;
	}
	
	/**
	 * 判断版本高版本使用多线程处理
	 * @param bt
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void taskExecute(BaseTask bt) {
		// From Honeycomb on, plain execute runs tasks one at a time, so the cached pool lets
		// several requests run at once. Older platforms use execute with an empty parameter, which
		// doInBackground ignores.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			bt.executeOnExecutor(getThreadPoolInstance());
		}else{
			bt.execute("");
		}
	}
	
	// 当前APP的Context，用来展示toast的
	Context act;
	
	// 缓冲设置。 默认打开缓存
	boolean doCache = true;

	// 是否打开提示， 默认打开提示
	boolean doTips = true;

	// 是否显示进度框
	boolean showProgress = true;

	// 外界取得到的网络数据
	String retjson, errinfo;

	// 处理全局的FragmentManager
	FragmentManager fm;

	// 加载等待动画框
	ProgressDialogFragment pdf;

	/* 下列参数用来获得网络数据 */

	// 连接网络的url地址
	String url;

	// 是否完整地址
	boolean isCompleteUrl = false;

	// 进入框是否可以被取消
	boolean progressCanCancel = true;

	// 指定connect时Get参数
	String getParams;

	// 指定cpnnect时Post参数
	List<NameValuePair> postParams;

	// 是Get 还是Post
	boolean isGet = true;

	// witchRequest 总是附带
	String witchRequest;
	
	/**
	 * saveURL is the cache key built in the constructor, and oldjson holds the cached content read
	 * in doInBackground.
	 */
	String saveURL,oldjson;

	/**
	 * 构造方法，载入connect需要的网络数据。
	 * 
	 * @param ddi
	 *            显示数据的interface
	 * @param act
	 *            调出该action的Activity
	 * @param fm
	 *            该action 在当前Activity中的Fragmentmanager，为了弹出进度框
	 * @param url
	 *            网络接口的url，如果isCompleteUrl为false，会在前面加上默认服务器地址，否则需要完整路径，包括服务器
	 * @param getParams
	 *            如果为null，则为Post请求，否则为Get 请求携带参数,不需要encode
	 * @param postParams
	 *            Post请求携带参数
	 * @param witchRequest
	 *            添加标记字段
	 * @param isComplete
	 *            是否完整地址，默认为false代表地址不是完整,为true代表完整，可以不设置
	 */
	public BaseTask(DisplayDataInterface ddi, Context act, FragmentManager fm,
			String url, String getParams, List<NameValuePair> postParams,
			String witchRequest, boolean... isComplete) {
		this.ddi = ddi;
		this.act = act;
		this.getParams = getParams;
		this.fm = fm;
		this.url = url;
		this.postParams = postParams;
		this.witchRequest = witchRequest;
		if (isComplete.length > 0) {
			this.isCompleteUrl = isComplete[0];
		}
		
		//判断是GET还是Post的方式
		if (getParams == null) {
			this.isGet = false;
		} else {
			this.isGet = true;
		}
		
		// Parses the request JSON for the cache key: the GET string itself, or the value of the
		// first POST pair, which is the single json field that ConnectionUtil.getPostConnectParam
		// builds. If parsing fails, jb stays null and the key is the bare url.
		JSONObject jb = null;
		try {
			if (isGet) {
				jb = new JSONObject(getParams);
			} else {
				jb = new JSONObject(postParams.get(0).getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 去掉token，作为缓存的key
		if (jb != null && jb.has("token")) {
			jb = rmJSONToken(jb);
		}
		if(jb!=null){
			this.saveURL = url+jb.toString();
		}else{
			this.saveURL = url;
		}
		
		this.oldjson = "";
	}
	
	
	
	
	
	private JSONObject rmJSONToken(JSONObject jb){
		if(jb==null)
			return null;
		jb.remove("token");
		return jb;
	}

	/**
	 * 是否使用缓存
	 * 
	 * @param doCache
	 */
	public void setDoCache(boolean doCache) {
		this.doCache = doCache;
	}

	/**
	 * 是否使用提示
	 * 
	 * @param doTips
	 */
	public void setDoTips(boolean doTips) {
		this.doTips = doTips;
	}

	/**
	 * 是否加载对话框
	 * 
	 * @param showProgress
	 */
	public void setProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isProgressCanCancel() {
		return progressCanCancel;
	}

	public void setProgressCanCancel(boolean progressCanCancel) {
		this.progressCanCancel = progressCanCancel;
	}

	
	
	/**
	 * 处理网络访问
	 */
	@Override
	protected String doInBackground(String... params) {
		// This default is returned only if neither request branch assigns retjson. A successful
		// call and both exception handlers all overwrite it.
		retjson = "{result:-1}";
		Log.d(Constants.DEBUG_INFO, url);

		// 如果使用缓存，则去做缓存
		if (doCache) {
			// A cache hit is shown at once through onProgressUpdate. Publishing null instead tells
			// onProgressUpdate that nothing is cached, so it can open the progress dialog.
			WebCacheData wcd = WebCacheORMHelper.getWebContent(this.act,
					this.saveURL);
			if (wcd != null && wcd.getContent() != null) {
				oldjson = wcd.getContent();
				publishProgress(wcd);
			} else {
				publishProgress(null);
			}
		} else {
			publishProgress(null);
		}
		
		//真正执行逻辑
		StringBuilder urlBuilder = new StringBuilder();
		// A relative url gets Constants.DEFAULT_URL in front. A complete url is used as given.
		if(!isCompleteUrl)
			urlBuilder.append(Constants.DEFAULT_URL);
		urlBuilder.append(url);
		try {
			// Get or Post
			if (isGet) {
				if(!isCompleteUrl)
					urlBuilder.append(URLEncoder.encode(getParams));
				retjson = WebUtility.httpGet(urlBuilder.toString(), null);
			} else {
				retjson = WebUtility.httpPost(urlBuilder.toString(), postParams,
						null);
			}
			
			// Only a successful fetch is written to the cache. The exceptions below skip this
			// step, so an older cache entry stays in place after a failed request.
			if(doCache){
				WebCacheData wcd = new WebCacheData();
				wcd.setUrl(saveURL);
				wcd.setContent(retjson);
				wcd.setReflashTime(new Date());
				WebCacheORMHelper.saveWebContent(act, wcd);
			}
		} catch (HttpErrorException e) {
			e.printStackTrace();
			retjson = HttpError;
		} catch (HttpFailException e) {
			e.printStackTrace();
			retjson = HttpFail;
		}
		return retjson;
	}

	/**
	 * 初始化进度框，不使用缓存时启动
	 */
	@Override
	protected void onPreExecute() {
		// With the cache on, the dialog waits for onProgressUpdate to learn whether cached content
		// exists. With the cache off it opens here, and the later null progress update finds pdf
		// already set and opens no second dialog.
		if (doCache == false && showProgress) {
			pdf = new ProgressDialogFragment();
			if(progressCanCancel){
				pdf.setCancelable(true);
			}else{
				pdf.setCancelable(false);
			}
			pdf.show(fm, "等待动画框");
		}
	}

	@Override
	protected void onCancelled() {
		// Any exception from dismiss is ignored, so cancelling always goes on to the toast.
		if (showProgress && pdf != null) {
			try {
				pdf.dismiss();
			} catch (Exception e) {
			}
		}
		if (doTips) {
			Toast.makeText(act, R.string.request_cancel, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	/**
	 * 页面处理
	 */
	protected void onPostExecute(String result) {

		if (showProgress && pdf != null) {
			try {
				pdf.dismiss();
			} catch (Exception e) {
			}
		}
		// Tests retjson rather than result. They hold the same string, because doInBackground
		// returns retjson.
		if (HttpError.contentEquals(retjson)) {
			if (doTips) {
				Toast.makeText(act, R.string.http_error_hint,
						Toast.LENGTH_SHORT).show();
			}
		} else if (HttpFail.contentEquals(retjson)) {
			if (doTips) {
				Toast.makeText(act, R.string.http_fail_hint, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			//解析错误信息
			try {
				JSONObject jsonObject = new JSONObject(retjson);
				// A status of 500 whose msg mentions a token adds a login-expired toast, even when
				// doTips is false. The JSON is still passed to displayData afterwards.
				int code = jsonObject.optInt("status");
				if(code == 500){
					String msg = jsonObject.optString("msg");
					if(!TextUtility.isEmpty(msg)&&msg.toLowerCase().contains("token")){
						Toast.makeText(act, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ddi.displayData(retjson, false, witchRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	/**
	 * 数据加载
	 */
	protected void onProgressUpdate(WebCacheData... values) {

		if (values != null && values[0] != null && values[0].getContent() != null) {
			try {
				ddi.displayData(values[0].getContent(), true, witchRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no cache hit, the dialog opens here unless onPreExecute already opened it. A
			// dialog created here never has setCancelable called on it.
			if (showProgress && pdf == null) {
				pdf = new ProgressDialogFragment();
				pdf.show(fm, "等待动画框");
			}
		}
	}

}
