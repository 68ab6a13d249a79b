/*
 * getView reuses row views through a ViewHolder kept in the row's tag. A new row is inflated and
 * its four text views are cached in the tag, and a recycled row gets its cached holder back. Every
 * call rewrites all four fields, so no value from an earlier item stays on a recycled row. The
 * scroll and recycler callbacks do nothing.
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
import com.evdatra.cassiopeia.model.CarFuel;
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;

/**
 * Binds each CarFuel to a list_item_car_fuel row: distance, volume, cost and consumption, in the
 * column order of the list's header (h_textview1 to h_textview4).
 */
public class CarFuelListAdapter extends ArrayAdapter<CarFuel> implements AbsListView.RecyclerListener, XListView.OnXScrollListener {

	public CarFuelListAdapter(Context context, int resource, List<CarFuel> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position indexes the list given to the constructor, as ArrayAdapter keeps it.
		CarFuel obj = this.getItem(position);
		ViewHolder holder = null;

		// convertView is null only when the list has no recycled row to offer, so the lookups by
		// id run once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_car_fuel, null);
			holder = new ViewHolder();
			holder.textview1 = (TextView) convertView.findViewById(R.id.textview1);
			holder.textview2 = (TextView) convertView.findViewById(R.id.textview2);
			holder.textview3 = (TextView) convertView.findViewById(R.id.textview3);
			holder.textview4 = (TextView) convertView.findViewById(R.id.textview4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Numbers are shown through String.valueOf, with no units or rounding.
		holder.textview1.setText(String.valueOf(obj.getCourseNum()));
		holder.textview2.setText(String.valueOf(obj.getFuelVolume()));
		holder.textview3.setText(String.valueOf(obj.getFuelMonney()));
		// The first record has no earlier one to measure against, so its consumption may be empty.
		holder.textview4.setText(obj.getConsumption());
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
	 * Cached in the row's tag, one text view per column in header order.
	 */
	static class ViewHolder {
		TextView textview1;
		TextView textview2;
		TextView textview3;
		TextView textview4;
	}

}
