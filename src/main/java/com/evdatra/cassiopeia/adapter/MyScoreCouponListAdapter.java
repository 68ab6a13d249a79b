/*
 * getView inflates list_item_myscorecoupon once per row view and caches its three text views in a
 * ViewHolder in the row's tag. Each call writes the name, builds the validity range from the start
 * and end texts, and sets the state text together with its background. Both state branches set
 * both values, so a recycled row never mixes the looks. The scroll and recycler callbacks do
 * nothing.
 */
package com.evdatra.cassiopeia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.Myscorecoupon;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;

/**
 * Binds each of the user's score coupons to a list_item_myscorecoupon row: name, validity and
 * whether it has been used.
 */
public class MyScoreCouponListAdapter extends ArrayAdapter<Myscorecoupon> implements AbsListView.RecyclerListener, XListView.OnXScrollListener {

	public MyScoreCouponListAdapter(Context context, int resource, List<Myscorecoupon> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position indexes the constructor's list.
		Myscorecoupon obj = this.getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_myscorecoupon, null);
			holder = new ViewHolder();
			holder.couponName = (TextView) convertView.findViewById(R.id.couponName);
			holder.showcreateTime = (TextView) convertView.findViewById(R.id.showcreateTime);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.couponName.setText(obj.getCouponName());
		// Validity as "start到end", as the activity detail screen writes its period.
		String time = null;
		// A range shows only when both ends are present. If either end is missing, time stays null
		// and the field shows empty rather than half a range.
		if (!TextUtility.isEmpty(obj.getShowstartTime()) && !TextUtility.isEmpty(obj.getShowendTime())) {
			time = obj.getShowstartTime() + "到" + obj.getShowendTime();
		}
		holder.showcreateTime.setText(time);
		// State 1 is used and any other state unused, so getState() must be non-null.
		if (obj.getState().equals(1)) {
			holder.state.setText("已使用");
			holder.state.setBackgroundResource(R.drawable.shape_myscorecoupon_state_used);
		} else {
			holder.state.setText("未使用");
			holder.state.setBackgroundResource(R.drawable.shape_myscorecoupon_state);
		}
		return convertView;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onMovedToScrapHeap(View view) {

	}

	/**
	 * Cached in the row's tag: name, validity and state views.
	 */
	static class ViewHolder {
		TextView couponName;
		TextView showcreateTime;
		TextView state;
	}

}
