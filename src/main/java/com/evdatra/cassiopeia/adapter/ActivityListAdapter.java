/*
 * Binds CaActivity items to recycled item_cutoff_activity rows, showing an icon, title, brief, end
 * date and a coloured type label. getView reuses a ViewHolder cached on each row and shows a
 * default picture. It tags the ImageView with the icon URL and starts an asynchronous load whose
 * callback only applies the bitmap if the tag still matches. The end time is trimmed to ten
 * characters and gets the 止 suffix when present, and the type label's colour and fallback text
 * depend on whether the type is 0. The scroll and recycler callbacks have empty bodies, so idle
 * keeps the value the constructor gives it.
 */
package com.evdatra.cassiopeia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;

public class ActivityListAdapter extends ArrayAdapter<CaActivity> implements
		AbsListView.RecyclerListener, XListView.OnXScrollListener {

	List<CaActivity> mActivityList;

	boolean idle;

	Context mContext;

	public ActivityListAdapter(Context context, int resource,
			List<CaActivity> objects) {
		super(context, resource, objects);
		mActivityList = objects;
		idle = true;
		mContext = context;
	}

	public boolean isEnabled(int positon) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CaActivity activity = this.getItem(position);
		ViewHolder holder = null;

		// A null convertView means a new row: the layout is inflated once and its five child views
		// are cached in a ViewHolder tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_cutoff_activity, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.message_imageview);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_textview);
			holder.date = (TextView) convertView
					.findViewById(R.id.date_textview);
			holder.summary = (TextView) convertView
					.findViewById(R.id.summary_textview);

			holder.type = (TextView) convertView
					.findViewById(R.id.type_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageView image = holder.img;

		// 异步加载图片
		image.setImageResource(R.drawable.default_activity);
		image.setTag(activity.getIcon());
		// The default picture is set just before this check. A row whose activity has no icon, or
		// whose load never completes, shows default_activity instead of an image left from a
		// previous bind. The row keeps the icon it is bound to, so a late load for an earlier bind
		// is dropped.
		if (!TextUtility.isEmpty(activity.getIcon())) {
			String img = activity.getIcon();

			// Width and height both come from message_pic_height, so the request is square and
			// sized for the row's picture.
			ImageLoader.getInstance()
					.loadImage(
							img,
							new ImageSize(mContext.getResources()
									.getDimensionPixelSize(
											R.dimen.message_pic_height), mContext
									.getResources().getDimensionPixelSize(
											R.dimen.message_pic_height)),
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// The URL is compared with the one stored on the ImageView
									// when the row was bound; if the row has since been rebound to
									// another activity, this bitmap is discarded.
									if (imageUri.equals(image.getTag()))
										image.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
		}

		holder.title.setText(activity.getTitle());

		holder.summary.setText(activity.getBrief());

		// A 19-character end time becomes its first ten characters followed by 止. An empty end
		// time gives null, gets no suffix, and shows as empty text.
		String showDate = getDateString(activity.getShowendTime());
		if (!TextUtility.isEmpty(showDate)) {
			showDate = showDate + "止";
		}

		holder.date.setText(showDate);

		holder.type.setText(activity.getTypeName());

		// Type 0 gets the call_yellow background and 优惠 as fallback text, and any other type gets
		// gas_red and 活动. The fallback replaces the typeName set above only when typeName is
		// empty, so a non-empty name is always shown.
		if (activity.getType().intValue() == 0) {
			holder.type.setBackgroundResource(R.color.call_yellow);
			if (TextUtility.isEmpty(activity.getTypeName()))
				holder.type.setText("优惠");
		} else {
			holder.type.setBackgroundResource(R.color.gas_red);
			if (TextUtility.isEmpty(activity.getTypeName()))
				holder.type.setText("活动");
		}

		return convertView;

	}

	/**
	 * Returns null for an empty value, the first ten characters of a longer one, and a value of
	 * one to ten characters unchanged.
	 */
	private String getDateString(String date) {
		if (TextUtility.isEmpty(date))
			date = null;
		else if (date.length() > 10)
			date = date.substring(0, 10);
		return date;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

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

	static class ViewHolder {
		ImageView img;
		TextView type;
		TextView title;
		TextView date;
		TextView summary;
	}

}
