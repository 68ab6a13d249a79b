/*
 * Shows the details of one score coupon. onCreate reads the coupon id from the launching intent's
 * extras and posts it as "myScoreCouponId" through a BaseTask. When the reply comes back, the ddi
 * callback fills in the coupon name, renders the HTML "content" in the WebView and draws a QR code
 * from the "code" field. The generated bitmap is kept in a field so that onDestroy can recycle it.
 */
package com.evdatra.cassiopeia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.QrCodeUtil;
import com.evdatra.cassiopeia.util.TextUtility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreCouponDetailsActivity extends BaseActivity{

	private ImageView qr_code;
	/**
	 * Bitmap encoded from the reply's "code" string. It is a field rather than a local so
	 * onDestroy can free it.
	 */
	private Bitmap qrcode;
	private TextView couponName;
	private WebView content;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_myscorecoupon_details);
		setTitle(getResources().getString(R.string.score_coupon_detai));
		qr_code=(ImageView) findViewById(R.id.qr_code);
		couponName=(TextView) findViewById(R.id.couponName);
		content=(WebView) findViewById(R.id.content);
		Bundle bundle = this.getIntent().getExtras();
		int id=bundle.getInt("id");
		
		JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			json.put("myScoreCouponId", id);
		} catch (JSONException e) {e.printStackTrace();}
		List<NameValuePair> params = ConnectionUtil.getInstance(this).getPostConnectParam(json);
		// The final tag argument comes back to displayData as backparams, which is checked before
		// the reply is parsed.
		BaseTask bt = new BaseTask(ddi,this, getSupportFragmentManager(), "api_myscorecoupon_detail", null, params,"api_myscorecoupon_detail");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)throws Exception {
			
			if (backparams.equals("api_myscorecoupon_detail")) {
				JSONObject data = new JSONObject(json);
				int status=data.optInt("status");
				if (status == 200) {
					JSONObject obj=data.optJSONObject("obj");
					couponName.setText(obj.optString("couponName"));
					String mimeType = "text/html";
				    String encoding = "UTF-8";
				    if(!TextUtility.isEmpty(obj.optString("content")))
				    	content.loadDataWithBaseURL("file://", obj.optString("content"), mimeType,
				    			encoding, "about:blank");
					try {
						qrcode = QrCodeUtil.Create2DCode(obj.optString("code"));
					} catch (WriterException e) {
						e.printStackTrace();
					}
					// If encoding throws, qrcode keeps its earlier value, which is null on the
					// first load, so that value is what gets shown.
					qr_code.setImageBitmap(qrcode);
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// qrcode stays null when no successful reply arrived or when encoding failed.
		if (qrcode != null) {
			qrcode.recycle();// 释放资源
		}
	}
}
