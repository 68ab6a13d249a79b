/*
 * Shows one Scorecoupon received under the intent extra obj and lets the user redeem it. initView
 * sets each text only when its field is non-null, renders the HTML content in a WebView, and wires
 * the convert button only when the coupon has an id. Each press posts userId, scorecouponId and
 * num 1 to api_scorecoupon_convert, and ddi shows the server's msg.
 */
package com.evdatra.cassiopeia.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.Scorecoupon;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.TextUtility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCouponDetailsActivity extends BaseActivity {
	private TextView couponName, totalNum, price, showtime;
	private WebView content;
	private Button convert;
	private Scorecoupon sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorecoupon_details);
		setTitle(getResources().getString(R.string.score_coupon_detai));
		couponName = (TextView) findViewById(R.id.couponName);
		totalNum = (TextView) findViewById(R.id.totalNum);
		price = (TextView) findViewById(R.id.price);
		showtime = (TextView) findViewById(R.id.showtime);
		content = (WebView) findViewById(R.id.content);
		convert = (Button) findViewById(R.id.convert);
		// Expects an extras bundle, as ScoreCouponActivity always supplies. If obj is null,
		// initView leaves every view at its layout default.
		sc = (Scorecoupon) getIntent().getExtras().get("obj");
		initView();
	}

	private void initView() {
		if (sc != null) {
			if (sc.getCouponName() != null) {
				couponName.setText(sc.getCouponName());
			}
			if (sc.getTotalNum() != null) {
				// For example, a totalNum of 5 shows 剩余数量(5).
				totalNum.setText("剩余数量(" + sc.getTotalNum() + ")");
			}
			if (sc.getPrice() != null) {
				price.setText("所需金额(" + sc.getPrice() + "元)");
			}
			// Needs both ends; the range is shown as start 到 end.
			if (sc.getShowstartTime() != null && sc.getShowendTime() != null) {
				showtime.setText(sc.getShowstartTime() + "到"
						+ sc.getShowendTime());
			}
			if (!TextUtility.isEmpty(sc.getContent())) {
				String encoding = "UTF-8";
				String mimeType = "text/html";
				content.loadDataWithBaseURL("file://", sc.getContent(),
						mimeType, encoding, "about:blank");
			}
			if (sc.getId() != null) {
				// Without an id, the convert button gets no listener and does nothing.
				convert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobileUser mobileUser = LoginCacheUtil
								.getMobileUser(ScoreCouponDetailsActivity.this);
						JSONObject getConnectParamJson = ConnectionUtil
								.getInstance(ScoreCouponDetailsActivity.this)
								.getGetConnectParamJson();
						try {
							getConnectParamJson
									.put("userId", mobileUser.getId());
							getConnectParamJson.put("scorecouponId", sc.getId());
							// Each click redeems exactly one unit, and each further click sends
							// another request.
							getConnectParamJson.put("num", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						List<NameValuePair> postParam = ConnectionUtil
								.getInstance(ScoreCouponDetailsActivity.this)
								.getPostConnectParam(getConnectParamJson);

						BaseTask bt = new BaseTask(ddi,
								ScoreCouponDetailsActivity.this,
								getSupportFragmentManager(),
								"api_scorecoupon_convert", null, postParam,
								"api_scorecoupon_convert");
						bt.setDoCache(false);
						bt.setDoTips(true);
						bt.setProgress(false);
						BaseTask.taskExecute(bt);
					}
				});
			}
		}
	}

	BaseTask.DisplayDataInterface ddi= new BaseTask.DisplayDataInterface() {
		
		@Override
		public void displayData(String json, boolean isCache,
				String backparams) throws Exception {
			// Only convert replies are handled. The msg is shown whatever the status is, and is
			// empty when the reply has none.
			if (backparams.equals("api_scorecoupon_convert")) {
				JSONObject data = new JSONObject(json);
				Toast.makeText(ScoreCouponDetailsActivity.this, data.optString("msg"), Toast.LENGTH_SHORT)
				.show();
			}
			
		}
	};
}
