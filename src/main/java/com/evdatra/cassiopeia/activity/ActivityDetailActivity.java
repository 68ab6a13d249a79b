/*
 * Shows one activity's details, fetched from the server by the id passed in the launching Intent,
 * and offers joining, commenting and sharing. onCreate wires the views and the WebView before
 * loadActivity starts the api_activity_details task. That task's reply, handled in ddi, replaces
 * activity and fills the screen through initView. The share menu and the comment counter both open
 * ActivityCommentListActivity with the loaded activity, and the join button posts
 * api_join_activity for the logged-in user. Sharing uses a Sina Weibo one-key share or the WeChat
 * API, and a completed ShareSDK share calls shareScore. The page reports its content width through
 * a script bridge so the WebView can be scaled to the screen.
 */
package com.evdatra.cassiopeia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.AlertDialogFragment;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.util.ViewUtility;
import com.evdatra.cassiopeia.view.PopMenu;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面
 */
public class ActivityDetailActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	public static final String TAG="ActivityDetailActivity";
	private TextView timeOut,title, startTime, endTime,comment_num;
	private WebView content;
	private LinearLayout rightButton;
	private PopMenu popMenu;
	private Button getCoupons;
	private CaActivity activity;
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	
	/**
	 * Page content width reported by the page script through JavaScriptInterface. A value of 0
	 * means the width is not known yet or could not be parsed, and getScale then returns 0.
	 */
	int webviewContentWidth = 0;
	
	// 页面宽度脚本是否已执行
	boolean isLoaded=false;

	/**
	 * Handles the share menu. Positions follow the order of the items added in onCreate: 0 is Sina
	 * Weibo, 1 the WeChat timeline, 2 a WeChat chat and 3 the comment list.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// activity stays null until the details reply arrives, so until then the menu just
			// closes.
			if(activity==null){
				popMenu.dismiss();
				return;
			}
			
			MobileUser user =LoginCacheUtil.getMobileUser(getApplicationContext());
			// Every menu item, comments included, needs a login. Returning here leaves the menu
			// open.
			if(user==null){
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// One confirm dialog serves the three share cases, and each case sets its own
			// positiveClick before showing it. Case 3 never shows the dialog.
			final AlertDialogFragment adf = AlertDialogFragment.newInstance(
					"信息",
					"分享应用成功后，请回到该应用才能获得积分，是否继续？", "继续", "取消");
			
			switch (position) {
			// 发送到新浪微博
			case 0:
				adf.positiveClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OnekeyShare oks = new OnekeyShare();
						oks.setPlatform(SinaWeibo.NAME);
						oks.setText(shareMsg(activity.getTitle()));
						oks.setSilent(false);
						// Only this Sina Weibo path registers the activity as the ShareSDK
						// callback. So only this path reaches onComplete and shareScore, and the
						// WeChat paths do not.
						oks.setCallback(ActivityDetailActivity.this);
						oks.show(ActivityDetailActivity.this);
					}
				};
				adf.show(getSupportFragmentManager(), "程序更新");
				break;
			// 分享到微信朋友圈
			case 1:
				adf.positiveClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						weixin(true);
					}
				};
				
				adf.show(getSupportFragmentManager(), "程序更新");
				break;
				
			// 分享给微信好友
			case 2:
				adf.positiveClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						weixin(false);
					}
				};
				
				adf.show(getSupportFragmentManager(), "程序更新");
				break;

			// 进入评论列表
			case 3:
				Intent intent = new Intent(ActivityDetailActivity.this,
						ActivityCommentListActivity.class);
				intent.putExtra(ActivityCommentListActivity.INTENT_ACTIVITY,
						activity);
				startActivity(intent);
				break;
			}
			popMenu.dismiss();
		}
	};
	

	/**
	 * Shared by the details and join requests, which backparams tells apart. A details reply whose
	 * status is not 200 leaves the screen as it was.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject data = new JSONObject(json);
			if (backparams.equals("api_activity_details")) {
				int status = data.optInt("status");
				if (200 == status) {
					activity = CaActivity.getInstanceFromJSON(json);
					initView();
				}
			} else if (backparams.equals("api_join_activity")) {
				int status = data.optInt("status");
				if (200 == status) {
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), data.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} 
		}

	};
	
	/**
	 * Shows the server's msg after a share-score request, or a default success text when msg is
	 * empty. It does this whatever the status is.
	 */
	BaseTask.DisplayDataInterface ddiShare = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			
			JSONObject data = new JSONObject(json);
			
			String status=data.optString("status");
			
			if("200".equals(status)){
				
			}
			
			String msg=data.optString("msg");
			if(TextUtils.isEmpty(msg)){
				msg="分享成功";
			}
			
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_activity_details);
		setRightButtonView(R.drawable.share);
		setTitle(getResources().getString(R.string.detail_activity));
		timeOut = (TextView) findViewById(R.id.textView1);
		title = (TextView) findViewById(R.id.textView2);
		startTime = (TextView) findViewById(R.id.textView3);
		endTime = (TextView) findViewById(R.id.textView4);
		content = (WebView) findViewById(R.id.webView1);
		rightButton = (LinearLayout) findViewById(R.id.right_button);
		comment_num= (TextView) findViewById(R.id.comment_num);
		getCoupons=(Button) findViewById(R.id.button1);
		comment_num.setOnClickListener(this);
		getCoupons.setOnClickListener(this);
		popMenu = new PopMenu(this);
		popMenu.addItems(new String[] {
				getString(R.string.share_to_sina),
				getString(R.string.share_to_tengxun_friends),
				getString(R.string.share_to_weichat), getString(R.string.commnet

				) });
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		// The WebView client and script bridge are set before loadActivity, whose reply loads HTML
		// into this view.
		setWebview();

		rightButton.setOnClickListener(this);
		loadActivity();
		ShareSDK.initSDK(this);
		
		 api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	}

	
	/**
	 * Requests details for the "id" extra, with caching, tips and a progress dialog on. The reply
	 * goes to ddi under api_activity_details.
	 */
	private void loadActivity(){
		
		Bundle bundle = getIntent().getExtras();
		
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			getConnectParamJson.put("activityId", bundle.get("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
		
		BaseTask bt = new BaseTask(ddi, this, this.getSupportFragmentManager(),
				"api_activity_details", null, postParam, "api_activity_details");
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	
	}
	
	/**
	 * Joins the activity for the cached user, and without a login opens LoginActivity and sends
	 * nothing. The reply goes to ddi under api_join_activity, which shows a success toast or the
	 * server's msg.
	 */
	private void connectActivity(){
		
		Bundle bundle = getIntent().getExtras();
		
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		
		MobileUser user=LoginCacheUtil.getMobileUser(getApplicationContext());
		
		
		try {
			if(user==null){
				gotoLogin();
				return;
				
			}
			
			getConnectParamJson.put("userId", user.getId());
			getConnectParamJson.put("activityId", bundle.get("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
		
		BaseTask bt = new BaseTask(ddi, this, this.getSupportFragmentManager(),
				"api_join_activity", null, postParam, "api_join_activity");
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	
	}

	private void gotoLogin(){
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Fills the views from activity. An isTimeOut of 0 counts as running and shows the join
	 * button; any other value marks the activity expired and hides the button.
	 */
	private void initView() {
		if (activity != null) {
			title.setText(activity.getTitle());
			// 根据活动状态设置样式
			if (activity.getIsTimeOut() == 0) {
				timeOut.setText(
						getResources().getString(R.string.not_expired));
				timeOut.setBackgroundResource(
						R.drawable.unexpired);
				getCoupons.setVisibility(View.VISIBLE);
			} else {
				timeOut.setText(
						getResources().getString(R.string.expired));
				timeOut.setBackgroundResource(
						R.drawable.expired);
				//活动若过期 不让其点击
				getCoupons.setVisibility(View.GONE);
				
			}
			// The time range is shown only when both the begin and end texts are non-empty; the
			// two are joined by 到.
			if(!TextUtility.isEmpty(activity.getShowbeginTime())&&!TextUtility.isEmpty(activity.getShowendTime())){
				startTime.setText(activity.getShowbeginTime()+"到"+activity.getShowendTime());
			
			}
			if (!TextUtility.isEmpty(activity.getContent())) {

				String encoding = "UTF-8";
				String mimeType = "text/html";
				// Loads the HTML with a null base URL and about:blank as the history URL.
				// Finishing this load triggers the width script set up in setWebview.
				content.loadDataWithBaseURL(null, activity.getContent(),
						mimeType, encoding, "about:blank");

			}
			String msg=getResources().getString(R.string.comment_num);
			// comment_num is a format string filled with the total count and prefixed with 评论.
			comment_num.setText( "评论"+String.format(msg, activity.getTotalCount()));
		}

	}

	/**
	 * Enables JavaScript, turns off file access and exposes JavaScriptInterface to page scripts as
	 * window.HTMLOUT.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setWebview(){
		
		content.getSettings();
		content.setSaveEnabled(true);
		content.getSettings().setJavaScriptEnabled(true);
		content.getSettings().setAllowFileAccess(false);
		content.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
		
		content.setWebViewClient(new WebViewClient(){
	
			@Override
			public void onPageFinished(WebView view, String url) {
				// After the first finished load, the script passes the html element's scrollWidth
				// to getContentWidth. isLoaded keeps it from running again for this activity
				// instance.
				if(!isLoaded){
					content.loadUrl("javascript:window.HTMLOUT.getContentWidth(document.getElementsByTagName('html')[0].scrollWidth);");
					isLoaded=true;	
				}	
			}				 
		});
	}
	
	//计算尺寸缩放
	@SuppressWarnings("deprecation")
	private int getScale(){
		
		// Returns the screen width as a truncated percentage of the content width. For example, a
		// 720 px screen and 960 px content give 720/960*100 = 75. It returns 0 while the width is
		// unknown.
		if(webviewContentWidth>0){
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
			int width = display.getWidth();
			
			Double val = new Double(width) / new Double(webviewContentWidth);
			val = val * 100d;
			return val.intValue();
		}
		
		return 0;
	}
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_num:
				Intent intent = new Intent(ActivityDetailActivity.this,
						ActivityCommentListActivity.class);
				intent.putExtra(ActivityCommentListActivity.INTENT_ACTIVITY,
						activity);
				startActivity(intent);
				break;

			case R.id.right_button:
				// Opens the share menu as a drop-down under the title-bar button.
				popMenu.showAsDropDown(v);
				break;
				
			case R.id.button1://立即参与
				
				connectActivity();
				break;

			default:
				break;
			}
		}

		/**
		 * Builds the share text from the app name, the activity title and Constants.DOWNLOAD_URL.
		 */
		private String shareMsg(String title) {
			return "我正在" + getResources().getString(R.string.app_name) + "参加活动："
					+ title + "。 Android下载地址"+Constants.DOWNLOAD_URL;
		}
		
	/**
	 * Shares the download page to WeChat: true targets the timeline scene and false a chat
	 * session. If WeChat is not installed, it shows a toast and returns.
	 */
	private void weixin(boolean sendToFriendCircle) {

		if (!api.isWXAppInstalled()) {
			// 提醒用户没安装微信
			Log.v(TAG, "WeiChat is not install!");
			Toast.makeText(this, R.string.weixin_not_install,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Log.v(TAG, "WeiChat is install!");
		// sendToFriendCircle为true时，为朋友圈，为false时为好友。
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Constants.DOWNLOAD_URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareMsg(activity.getTitle());
		// The app icon is scaled to a THUMB_SIZE square for the thumbnail. The full-size bitmap is
		// recycled once the scaled copy exists.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = ViewUtility.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction= String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene  =  sendToFriendCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		api.getWXAppSupportAPI();
		api.sendReq(req);
	}

	/**
	 * Bridge object that page scripts call as window.HTMLOUT. getContentWidth stores the width and
	 * sets the WebView's initial scale. A value that fails to parse resets the width to 0 and
	 * leaves the scale unchanged.
	 */
	class JavaScriptInterface {
		// 由页面脚本回调，传入页面内容宽度
		public void getContentWidth(String value) {   
			if (value != null){
				try{
					webviewContentWidth = Integer.parseInt(value);
					
					int scale = getScale();
					// A scale of 0 means no usable width, so the default zoom stays.
					if (scale > 0)
						content.setInitialScale(scale);
				}catch(Exception ex){
					ex.printStackTrace();
					webviewContentWidth = 0;
				}
			}
		}
	}

	//分享回调事件

	@Override
	public void onCancel(Platform arg0, int arg1) {
		Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_LONG).show();
	}

	/**
	 * Called by ShareSDK when a share completes, and triggers the share-score request.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		//分享成功后 请求api_share_score接口加积分		
		shareScore();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * Asks the server to add share points for the cached user with type 2; with no cached user
	 * nothing is sent. ddiShare shows the reply as a toast.
	 */
	public void shareScore(){
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		MobileUser user=LoginCacheUtil.getMobileUser(this);
		
		if(user!=null){
			try {
				getConnectParamJson.put("userId", user.getId());
				getConnectParamJson.put("type", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
			BaseTask bt = new BaseTask(ddiShare, this, this.getSupportFragmentManager(),
					"api_share_score", null, postParam, "api_share_score");
			bt.setDoCache(false);
			bt.setDoTips(false);
			bt.setProgress(false);
			BaseTask.taskExecute(bt);
		}
		
	}

}
