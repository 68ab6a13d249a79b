/*
 * getView inflates list_item_my_message once per row view, caches its three text views in a
 * ViewHolder in the row's tag and rewrites all three on every call. Values are shown as they come:
 * unlike the coupon and information lists, the time is not cut to its day. The scroll and recycler
 * callbacks do nothing.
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
import com.evdatra.cassiopeia.model.Message;
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;

/**
 * Binds each Message to a list_item_my_message row: title, time and the start of its content.
 */
public class MyMessageListAdapter extends ArrayAdapter<Message> implements AbsListView.RecyclerListener, XListView.OnXScrollListener {

	public MyMessageListAdapter(Context context, int resource, List<Message> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position indexes the constructor's list.
		Message obj = this.getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_message, null);
			holder = new ViewHolder();
			holder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.msg_title.setText(obj.getTitle());
		// Shown exactly as the Message holds it, with no formatting.
		holder.msg_time.setText(obj.getCreateTime());
		// The row keeps the content to one line; the details screen shows all of it.
		holder.msg_content.setText(obj.getContent());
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
	 * Cached in the row's tag: title, time and content views.
	 */
	static class ViewHolder {
		TextView msg_title;
		TextView msg_time;
		TextView msg_content;
	}

}
