/*
 * Lists Scorecoupon items in list_item_scorecoupon rows and lets the user convert one coupon for
 * score points. Each row's convert button sends an api_scorecoupon_convert request through
 * BaseTask with the logged-in user's id, the coupon id and a count of 1. Every request shares the
 * ddi callback, which shows the response's msg field as a toast. The adapter's context must be a
 * FragmentActivity, because the request needs its support FragmentManager.
 */
package com.evdatra.cassiopeia.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.model.Scorecoupon;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCouponListAdapter extends ArrayAdapter<Scorecoupon> implements
		AbsListView.RecyclerListener, XListView.OnXScrollListener {

	boolean idle;
	/**
	 * One callback serves every row and acts only when backparams is api_scorecoupon_convert. It
	 * reads the context field when it runs, after the constructor has set it, and optString gives
	 * an empty message when msg is absent.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams) throws Exception {
			if (backparams.equals("api_scorecoupon_convert")) {
				JSONObject data = new JSONObject(json);
				Toast.makeText(context, data.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	private Context context;

	public ScoreCouponListAdapter(Context context, int resource, List<Scorecoupon> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Scorecoupon obj = this.getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_scorecoupon, null);
			holder = new ViewHolder();
			holder.couponName = (TextView) convertView.findViewById(R.id.couponName);
			holder.remark = (TextView) convertView.findViewById(R.id.remark);
			holder.convert = (TextView) convertView.findViewById(R.id.convert);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.couponName.setText(obj.getCouponName());
		holder.remark.setText("已有" + obj.getConvertNum() + "人兑换(" + obj.getScore() + "积分/张)");
		// A new listener is set on every bind, so a recycled row's button converts the coupon that
		// row shows now, not the one captured by an earlier bind.
		holder.convert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobileUser mobileUser = LoginCacheUtil.getMobileUser(context);
				JSONObject getConnectParamJson = ConnectionUtil.getInstance(context).getGetConnectParamJson();
				// A JSONException is only printed, and the request is still sent with whatever
				// keys were added before it.
				try {
					getConnectParamJson.put("userId", mobileUser.getId());
					getConnectParamJson.put("scorecouponId", obj.getId());
					getConnectParamJson.put("num", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<NameValuePair> postParam = ConnectionUtil.getInstance(context).getPostConnectParam(getConnectParamJson);
				// The task gets ddi and the api_scorecoupon_convert string that ddi checks for, so
				// its response reaches the toast.
				BaseTask bt = new BaseTask(ddi, context, ((FragmentActivity) context).getSupportFragmentManager(), "api_scorecoupon_convert", null, postParam, "api_scorecoupon_convert");
				// The result is not cached, and the progress display cannot be cancelled while the
				// conversion runs.
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(true);
				bt.setProgressCanCancel(false);
				BaseTask.taskExecute(bt);
			}
		});
		return convertView;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// idle becomes true only when the list stops, and false while it is dragged or flung.
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			idle = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			idle = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			idle = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onMovedToScrapHeap(View view) {

	}

	static class ViewHolder {
		TextView couponName;
		TextView remark;
		TextView convert;
	}

}
