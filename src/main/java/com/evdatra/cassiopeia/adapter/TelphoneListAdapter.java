/*
 * Shows Telphone entries as list_item_telphone rows, each with a name, a number and a call button
 * that starts a call intent built by IntentUtility. The holder field holds the ViewHolder of the
 * row being bound, and each getView call replaces it.
 */
package com.evdatra.cassiopeia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.Telphone;
import com.evdatra.cassiopeia.util.IntentUtility;

import java.util.List;

public class TelphoneListAdapter extends ArrayAdapter<Telphone> {

	boolean idle;

	private ViewHolder holder = null;
	private Context context;

	public TelphoneListAdapter(Context context, int resource, List<Telphone> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Telphone obj = this.getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_telphone, null);
			holder = new ViewHolder();
			holder.callImageView = (ImageView) convertView.findViewById(R.id.call_imageview);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.name_textview);
			holder.numberTextview = (TextView) convertView.findViewById(R.id.number_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//设置电信列表
		holder.nameTextview.setText(obj.getName() + "");
		holder.numberTextview.setText(obj.getTelphone() + "");
		// The listener is reset on every bind, so a recycled row dials the entry it shows now. Any
		// exception from building the intent or starting the activity is printed and reported with
		// the 拨号失败 toast.
		holder.callImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = IntentUtility.invokeCall(obj.getTelphone());
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "拨号失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;

	}


	static class ViewHolder {
		ImageView callImageView;
		TextView nameTextview;
		TextView numberTextview;
	}

}
