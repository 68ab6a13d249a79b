/*
 * Shows one news item whose id arrives in the launching intent, and lets a logged-in user share it
 * or open its comments. onCreate wires the views, the share menu and the WeChat API, then
 * loadActivity posts the id through BaseTask. The ddi callback turns the reply into consult, and
 * initView fills the title, the date and the HTML body of the WebView. When the page first
 * finishes loading, injected JavaScript reports its scroll width back through JavaScriptInterface,
 * and getScale turns that width into a zoom level that fits the display. A share completed through
 * OnekeyShare calls shareScore, which posts a request to credit points to the user.
 */
package com.evdatra.cassiopeia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import com.evdatra.cassiopeia.model.Consult;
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
 * 资讯详情
 */
public class InformationDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    public static final String LOG_TAG = "InformationDetailActivity";
    public static final String TAG = InformationDetailActivity.class
            .getSimpleName();

    private TextView title;
    private TextView dateTextView;
    private WebView content;

    private PopMenu popMenu;
    /**
     * Stays null until a status-200 detail reply arrives; while it is null the menu handler only
     * closes the menu, so weixin and shareMsg never see a null title from that path.
     */
    private Consult consult;

    /** 分享相关 */
    private static final int THUMB_SIZE = 150;
    private LinearLayout rightButton;
    /**
     * Created once in onCreate; weixin checks that WeChat is installed before sending anything
     * through it.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_infomation_details);

        setRightButtonView(R.drawable.share);

        setTitle(getResources().getString(R.string.detail_consult));

        title = (TextView) findViewById(R.id.textView1);
        dateTextView = (TextView) findViewById(R.id.textView2);
        content = (WebView) findViewById(R.id.webView1);
        rightButton = (LinearLayout) findViewById(R.id.right_button);

        // Initialised before the menu exists, so OnekeyShare is ready when a Weibo share is
        // confirmed.
        ShareSDK.initSDK(this);
        // Must run before loadActivity so the WebViewClient and the JavaScript bridge are in place
        // when initView loads the HTML.
        setWebview();

        popMenu = new PopMenu(this);
        // The order of these four strings sets positions 0 to 3, which the switch in
        // popmenuItemClickListener maps to Weibo, timeline, chat and comments; reordering them
        // changes which action each item runs.
        popMenu.addItems(new String[] { 
                getString(R.string.share_to_sina),
                getString(R.string.share_to_tengxun_friends), 
                getString(R.string.share_to_weichat), 
                getString(R.string.commnet) 
        });
        popMenu.setOnItemClickListener(popmenuItemClickListener);
        rightButton.setOnClickListener(this);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // Runs last so that every view field is assigned before the ddi callback can call
        // initView.
        loadActivity();
    }
    
    private void setWebview() {
        content.getSettings();
        content.setSaveEnabled(true);
        // JavaScript must be on for the javascript: URL in onPageFinished to run and call back
        // into HTMLOUT.
        content.getSettings().setJavaScriptEnabled(true); // 必须要支持js..
        // The name "HTMLOUT" must match window.HTMLOUT in the injected script, or the width never
        // comes back.
        content.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
        content.setWebViewClient(new WebViewClient() {  
            @Override
            public void onPageFinished(WebView view, String url) {  
                // isLoaded is never reset, so the width probe runs only after the first finished
                // page in this activity.
                if(!isLoaded){
                    // Passes the html element's scrollWidth to getContentWidth, which receives it
                    // as a string.
                    content.loadUrl("javascript:window.HTMLOUT.getContentWidth(document.getElementsByTagName('html')[0].scrollWidth);");  
                    isLoaded = true;
                }
            }
        });  
    }
    
    class JavaScriptInterface {
        /**
         * A null value is ignored, and a non-numeric one resets the width to 0 in the catch, so
         * getScale then returns 0 and no scale is applied.
         */
        public void getContentWidth(String value) {
            if (value != null) {
                try {
                    webviewContentWidth = Integer.parseInt(value);
                    // Applies only a positive percentage; getScale returns 0 whenever the width is
                    // not positive.
                    if (getScale() > 0) {
                        content.setInitialScale(getScale());// 此处为缩放比例
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    webviewContentWidth = 0;
                }
            }
        }
    }
    
    /**
     * Content width in page pixels as reported by the page; 0 means not measured yet.
     */
    int webviewContentWidth = 0;
    
    boolean isLoaded = false;
    
    /**
     * Returns the display width as a truncated percentage of the content width. For example, a
     * 720-wide display and 960-wide content give 720/960 × 100 = 75, so the page is zoomed out to
     * 75%. With no width it returns 0.
     */
    private int getScale(){
        int relative = 0;
        if(webviewContentWidth > 0){
            // 默认时0呢..
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int dispayWidth = display.getWidth();
            
            // Division in doubles; integer division would give 0 for any content wider than the
            // screen.
            Double val = new Double(dispayWidth)/new Double(webviewContentWidth);
            val = val * 100d;
            relative = val.intValue();
        }
        
        return relative;
    }

    // 分享标题拼装
    private String shareMsg(String title) {
        // Builds the share text from the app name, the item title and Constants.DOWNLOAD_URL; both
        // the Weibo text and the WeChat title use it.
        return "我正在" + getResources().getString(R.string.app_name) + "查看咨询：" + title + "，扫一扫即可安装. Android下载地址"
                + Constants.DOWNLOAD_URL;
    }

    private void loadActivity() {
        // The intent must carry an "id" extra; extras.get puts the value in as-is, so the extra's
        // type decides the JSON type of consultId.
        Bundle extras = getIntent().getExtras();
        JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
        try {
            getConnectParamJson.put("consultId", extras.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
        // The reply goes to ddi; caching, tips and a progress indicator are all turned on below.
        BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), "api_consult_detail", null, postParam, "api_consult_detail");
        // With caching on, displayData may also receive cached data, and ddi ignores isCache, so
        // cached and fresh replies both render through initView.
        bt.setDoCache(true);
        bt.setDoTips(true);
        bt.setProgress(true);
        BaseTask.taskExecute(bt);
    }

    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String json, boolean isCache, String backparams) throws Exception {
            JSONObject data = new JSONObject(json);
            // Any status other than 200 leaves consult null and the page blank, so the share menu
            // then only closes.
            if (200 == data.optInt("status")) {
                consult = Consult.getInstanceFromJSON(data.optString("obj"));
                initView();
            }
        }
    };

    private void initView() {
        if (consult != null) {
            title.setText(consult.getTitle());
            dateTextView.setText(consult.getShowCreateTime());
            // Empty content skips the WebView load, so only the title and date show and the width
            // probe never runs.
            if (!TextUtility.isEmpty(consult.getContent())) {
                // webview 方式
                String encoding = "UTF-8";
                String mimeType = "text/html";
                consult.getContent();
                // Loads the body as a UTF-8 HTML string; the first finished load triggers the
                // width probe set up in setWebview.
                content.loadDataWithBaseURL(null, consult.getContent(), mimeType, encoding, "about:blank");
            }
        }
    }

    /**
     * 分享菜单点击
     */
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (consult == null) {
                popMenu.dismiss();
            } else {
                MobileUser user = LoginCacheUtil.getMobileUser(getApplicationContext());
                // With no cached user, only a login prompt shows; the menu stays open because
                // dismiss is reached only in the else branch.
                if (user == null) {
                    Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    // One confirmation dialog is built per click; cases 0 to 2 attach their share
                    // action to positiveClick, while case 3 never shows it.
                    AlertDialogFragment adf = AlertDialogFragment.newInstance("信息", "分享应用成功后，请回到该应用才能获得积分，是否继续？", "继续", "取消");
                    switch (position) {
                    case 0:// 微博
                        adf.positiveClick = new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OnekeyShare oks = new OnekeyShare();
                                // 设置分享
                                oks.setPlatform(SinaWeibo.NAME);
                                oks.setText(shareMsg(consult.getTitle()));
                                // 静默分享
                                oks.setSilent(false);
                                // Sends the share result to this activity's onComplete, onCancel
                                // or onError; only onComplete credits points.
                                oks.setCallback(InformationDetailActivity.this);
                                // 启动分享
                                oks.show(InformationDetailActivity.this);
                            }
                        };

                        adf.show(getSupportFragmentManager(), "程序更新");
                        break;
                    case 1:// 朋友圈
                        adf.positiveClick = new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // true selects the WeChat timeline scene in weixin.
                                weixin(true);
                            }
                        };

                        adf.show(getSupportFragmentManager(), "程序更新");
                        break;
                    case 2:// 微信好友
                        adf.positiveClick = new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // false selects the WeChat chat-session scene in weixin.
                                weixin(false);
                            }
                        };

                        adf.show(getSupportFragmentManager(), "程序更新");
                        break;
                    case 3:// 评论
                        Intent intent = new Intent(InformationDetailActivity.this, InfomationCommentListActivity.class);
                        // putExtra accepts consult only because Consult is Serializable or
                        // Parcelable; the comment list reads it under the key "activity".
                        intent.putExtra("activity", consult);
                        startActivity(intent);
                        break;
                    }
                    // Runs for every position once a user is cached, including after showing a
                    // dialog, so the menu never stays open under it.
                    popMenu.dismiss();
                }
            }
        }
    };

    /**
     * Shares a web page pointing at the download URL, with the share text as its title and a
     * square icon thumbnail. This path does not use PlatformActionListener, so it never calls
     * shareScore.
     */
    private void weixin(boolean sendToFriendCircle) {
        // When WeChat is not installed, the method shows a toast and nothing is sent.
        if (!api.isWXAppInstalled()) {
            Log.v(TAG, "WeiChat is not install!");
            Toast.makeText(InformationDetailActivity.this, R.string.weixin_not_install, Toast.LENGTH_SHORT).show();
        } else {
            Log.v(TAG, "WeiChat is install!");
            // 初始化一个WXWebpageObject，填写url
            // 发送到微信
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = Constants.DOWNLOAD_URL;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareMsg(consult.getTitle());
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            // The icon is scaled to 150×150 whatever its aspect ratio; the full-size bitmap is
            // recycled right after, because only the thumbnail is used.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = ViewUtility.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = sendToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            // 调用api接口发送数据到微信
            api.getWXAppSupportAPI();
            api.sendReq(req);
        }

    }
    
    
    @Override
    public void onClick(View v) {
        // right_button is the only view registered with this listener; it opens the share menu
        // just below itself.
        switch (v.getId()) {
        case R.id.right_button:
            popMenu.showAsDropDown(v);
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        // Points are credited only after OnekeyShare reports a completed share.
        shareScore();
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server's msg whatever the status, or a default success text when msg is empty.
     */
    BaseTask.DisplayDataInterface ddiShare = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String json, boolean isCache, String backparams) throws Exception {
            JSONObject data = new JSONObject(json);
            String status = data.optString("status");
            if ("200".equals(status)) {
            }
            String msg = data.optString("msg");
            if (TextUtils.isEmpty(msg)) {
                msg = "分享成功";
            }
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Does nothing if no user is cached. Otherwise it posts userId and type 2 as a background
     * request with no cache, tips or progress indicator, and ddiShare reports the result.
     */
    public void shareScore() {
        JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
        MobileUser user = LoginCacheUtil.getMobileUser(this);
        if (user != null) {
            try {
                getConnectParamJson.put("userId", user.getId());
                // 积分变更来源：分享
                getConnectParamJson.put("type", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
            BaseTask bt = new BaseTask(ddiShare, this, getSupportFragmentManager(), "api_share_score", null, postParam, "api_share_score");
            bt.setDoCache(false);
            bt.setDoTips(false);
            bt.setProgress(false);
            BaseTask.taskExecute(bt);
        }
    }
}
