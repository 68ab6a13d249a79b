/*
 * getView inflates item_gas_station once per row view and caches its four text views in a
 * ViewHolder in the row's tag, so recycled rows skip the lookups. Every call rewrites all four
 * fields. The distance is the only converted value: getDistanceString turns metres into a short
 * text with a unit.
 */
package com.evdatra.cassiopeia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.Gasstation;

import java.util.List;

/**
 * Lists nearby gas stations and other service places: name, distance, address and phone.
 */
public class GasStationListAdapter extends ArrayAdapter<Gasstation> {

	public GasStationListAdapter(Context context, int resource, List<Gasstation> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position indexes the constructor's list.
		Gasstation obj = this.getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gas_station, null);
			holder = new ViewHolder();
			holder.nameTextview = (TextView) convertView.findViewById(R.id.name_textview);
			holder.distanceTextview = (TextView) convertView.findViewById(R.id.distance_textview);
			holder.addressTextview = (TextView) convertView.findViewById(R.id.address_textview);
			holder.telephoneTextview = (TextView) convertView.findViewById(R.id.telephone_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameTextview.setText(obj.getName());
		// A null distance gives null text, which shows as an empty field.
		holder.distanceTextview.setText(getDistanceString(obj.getDistance()));
		holder.addressTextview.setText(obj.getLocationName());
		holder.telephoneTextview.setText(obj.getTelphone());
		return convertView;

	}

	/**
	 * The distance comes in metres: under 1 km it shows whole metres (850米), from 1 km on
	 * kilometres with one decimal (1.3公里). No distance shows nothing.
	 */
	private String getDistanceString(Double distance) {
		if (distance == null)
			return null;
		// The test runs before rounding: 850.4 gives 850米, 999.6 rounds to 1000米, and exactly 1000
		// goes on to the kilometre branch as 1.0公里.
		if (distance < 1000)
			return Math.round(distance) + "米";
		// Example: 2340 metres is 2.34, shown as 2.3公里. The decimal sign follows the device's
		// default locale.
		return String.format("%.1f公里", distance / 1000);
	}

	/**
	 * Cached in the row's tag, one text view per shown field.
	 */
	static class ViewHolder {
		TextView nameTextview;
		TextView distanceTextview;
		TextView addressTextview;
		TextView telephoneTextview;
	}

}
