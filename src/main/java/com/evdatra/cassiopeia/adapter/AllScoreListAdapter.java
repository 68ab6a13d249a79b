/*
 * Binds Score records to list_item_all_score rows showing a remark, a time and a signed score,
 * using a ViewHolder cached on each recycled row. onScrollStateChanged records in idle whether the
 * list is at rest, and the other listener callbacks have empty bodies.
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
import com.evdatra.cassiopeia.model.Score;
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;

public class AllScoreListAdapter extends ArrayAdapter<Score> implements AbsListView.RecyclerListener, XListView.OnXScrollListener {

	boolean idle;

	public AllScoreListAdapter(Context context, int resource, List<Score> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Score obj = this.getItem(position);
		ViewHolder holder = null;

		// A new row is inflated once and its three TextViews are cached in the tag, so a recycled
		// row only needs its text replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_all_score, null);
			holder = new ViewHolder();
			holder.sc_remark = (TextView) convertView.findViewById(R.id.sc_remark);
			holder.sc_time = (TextView) convertView.findViewById(R.id.sc_time);
			holder.sc_score = (TextView) convertView.findViewById(R.id.sc_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		holder.sc_remark.setText(obj.getRemark());
		holder.sc_time.setText(obj.getShowCreateTime());
		// A status of 1 gives a "+" prefix and any other status gives "-", so a score of 20 shows
		// as "+20" or "-20".
		String s = "";
		if (obj.getStatus().equals(1)) {
			s = "+";
		}else {
			s = "-";
		}
		holder.sc_score.setText(s + obj.getScore());
		return convertView;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// idle becomes true only for SCROLL_STATE_IDLE and false for touch scrolling and fling;
		// any other state leaves it unchanged.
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
		TextView sc_remark;
		TextView sc_time;
		TextView sc_score;
	}

}
