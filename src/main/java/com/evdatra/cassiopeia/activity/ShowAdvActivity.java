/*
 * Shows one advertisement, passed in the launching intent, inside a WebView with JavaScript
 * enabled. onCreate injects the annotated views first and then calls setBundleAndView, which reads
 * the model and loads either its inline HTML or its external URL, so webView must already be bound
 * when that runs. onCreate also derives a screen width in dp, and addHtmlPicResize embeds that
 * width as the maximum image width in a script wrapped around HTML content. dip2px and px2dip both
 * round to nearest by adding 0.5 before truncating.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.AdvertisingModel;

public class ShowAdvActivity extends BaseActivity {
	/**
	 * Extras key for the advertisement; the stored value is cast to AdvertisingModel, so any other
	 * type under this key throws ClassCastException.
	 */
	public static final String INTENT_PARAM_ADV = "adv";

    public static final String TAG = "ShowAdvActivity";
    AdvertisingModel adv;

    /**
     * Example: 1080 px at density 3.0 gives px2dip 1080 / 3 + 0.5 = 360.5, cast to 360; dip2px(5)
     * gives 15.5, cast to 15; scrWidth ends at 345.
     */
    int scrWidth;

    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_details);

        // Binds the @ViewInject fields; setBundleAndView below uses webView, which is still null
        // until this has run.
        ViewUtils.inject(this);
        setBundleAndView();

        webView.getSettings().setJavaScriptEnabled(true);

        setTitle("广告介绍");
        scrWidth = px2dip(this, getScreenWidth());
        scrWidth -= dip2px(this, 5);
        Log.v(TAG, "scrWidth:" + scrWidth);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

		/*用于将界面上的view设置数据*/
		protected void setBundleAndView() {
	    	Intent intent=getIntent();
			// Without extras, adv stays null, nothing is loaded and the page stays blank.
			if (intent != null && intent.getExtras() != null) {
				adv=(AdvertisingModel) intent.getExtras().get(  ShowAdvActivity.INTENT_PARAM_ADV);
			}

            Log.d(TAG, "content:" + (adv != null ? adv.getInContent() : null));

            if (adv != null) {
                // Inline content wins: a non-empty in-content is rendered as HTML with a null base
                // URL and about:blank as history URL, and the out URL is used only when the
                // content is null or empty.
                if (!TextUtils.isEmpty(adv.getInContent())) {
                    String encode = "utf-8";
                    String mineType = "text/html";
                    if(!TextUtils.isEmpty(adv.getInContent())) {
                        webView.loadDataWithBaseURL(null, adv.getInContent(), mineType, encode, "about:blank");
                    }
                } else {
                    try {
                    	
                    	// Any exception from loadUrl is printed and swallowed, which leaves an
                    	// empty page.
                    	webView.loadUrl(adv.getOutUrl());
                    	
                    } catch(Exception e) {
                    	
                    	e.printStackTrace();
                    }
                }
            }

		}


    /***
     * 为html文档中图片添加属性，做图片缩小效果
     *
     * @param content
     *            为html文档
     * @return
     */
    public  String addHtmlPicResize(String content) {

        // The script goes through document.images; once each image loads it clears the inline
        // style, and if the image is wider than maxwidth it shrinks the width to maxwidth and
        // scales the height by the same ratio. Example: maxwidth 345 and a 690x400 image give
        // 345x200. The trailing script calls ResizeImages after the content.
        String contentInfo = "<script type=\"text/javascript\">"
                + "\t function ResizeImages() {"
                + "\t\tvar myimg;    for(i=0;i <document.images.length;i++){        myimg = document.images[i];\t"
                + "\t        doResize(myimg);\t                } }  function doResize(myimg){var oldwidth,oldheight;var maxwidth="
                + scrWidth
                + ";myimg.onload=function(){myimg.setAttribute(\"style\",\"\");if(myimg.width > maxwidth){          oldwidth = myimg.width;         oldheight = myimg.height;       myimg.width = maxwidth;       myimg.height = oldheight * (maxwidth/oldwidth); }};}"
                + "</script>" + content
                + "<script type=\"text/javascript\">ResizeImages();</script>";

        return contentInfo;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest for positive input: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int getScreenWidth() {
        WindowManager manage = getWindowManager();
        Display display = manage.getDefaultDisplay();
        // Width in pixels of the default display in its current orientation.
        return display.getWidth();
    }

    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
