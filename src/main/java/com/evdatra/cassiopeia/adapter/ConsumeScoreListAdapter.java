/*
 * getView binds each map through a ViewHolder that is cached in the row's tag on first inflation
 * and read back when a row is recycled. Both text fields are rewritten on every call, so a
 * recycled row never keeps an earlier record's text. A key missing from the map gives null, which
 * TextView shows as empty. The scroll and recycler callbacks do nothing.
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
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;
import java.util.Map;

/**
 * Binds each consumption record, a map with the keys "remark" and "time", to a
 * list_item_consume_score row.
 */
public class ConsumeScoreListAdapter extends ArrayAdapter<Map<String, String>> implements AbsListView.RecyclerListener, XListView.OnXScrollListener {

	public ConsumeScoreListAdapter(Context context, int resource, List<Map<String, String>> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position indexes the constructor's list of maps.
		Map<String, String> obj = this.getItem(position);
		ViewHolder holder = null;

		// Inflate and look up once per row view; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_consume_score, null);
			holder = new ViewHolder();
			holder.consume_remark = (TextView) convertView.findViewById(R.id.consume_remark);
			holder.consume_time = (TextView) convertView.findViewById(R.id.consume_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.consume_remark.setText(obj.get("remark"));
		holder.consume_time.setText(obj.get("time"));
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
	 * Cached in the row's tag: one text view for the remark and one for the time.
	 */
	static class ViewHolder {
		TextView consume_remark;
		TextView consume_time;
	}

}
