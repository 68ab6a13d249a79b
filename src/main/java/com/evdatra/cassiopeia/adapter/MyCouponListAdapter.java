/*
 * getView binds the text fields and the expiry mark directly and loads the icon asynchronously
 * through the ImageLoader singleton. Rows are recycled while loads run, so each row's ImageView
 * carries its icon URL in its tag, and the listener draws a bitmap only when its URI still equals
 * that tag. A failed or cancelled load leaves the default picture. mContext supplies the icon size
 * and the expired and not-expired strings. getDateString cuts the end time before 止 is added.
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

/**
 * Binds each of the user's coupons (a CaActivity) to a list_item_my_coupon row: icon, title, end
 * time, brief and whether it has expired.
 */
public class MyCouponListAdapter extends ArrayAdapter<CaActivity> implements
		AbsListView.RecyclerListener, XListView.OnXScrollListener {

	/**
	 * Context from the constructor, used for dimensions and strings.
	 */
	Context mContext;

	public MyCouponListAdapter(Context context, int resource,
			List<CaActivity> objects) {
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CaActivity activity = this.getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_my_coupon, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.act_icon);
			holder.title = (TextView) convertView.findViewById(R.id.act_title);
			holder.endTime = (TextView) convertView
					.findViewById(R.id.act_showendtime);
			holder.brief = (TextView) convertView.findViewById(R.id.act_brief);
			holder.timeOut = (TextView) convertView
					.findViewById(R.id.act_istimeout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final copy so the anonymous listener can reach the row's ImageView.
		final ImageView image = holder.icon;

		// The default picture shows until the icon arrives, and stays when there is none. The row
		// keeps the icon it is bound to, so a late load for an earlier bind is dropped.
		image.setImageResource(R.drawable.default_activity);
		// The tag is the same string passed to loadImage, so the listener's comparison matches. A
		// null icon leaves a null tag, which no loaded URI equals.
		image.setTag(activity.getIcon());
		// Activity icons are full URLs.
		if (!TextUtility.isEmpty(activity.getIcon())) {
			// The decode target is a square whose side is act_icon_height.
			int size = mContext.getResources().getDimensionPixelSize(
					R.dimen.act_icon_height);
			ImageLoader.getInstance().loadImage(activity.getIcon(),
					new ImageSize(size, size), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Example: a row starts loading coupon A's icon and is then rebound to
							// coupon B; A's result arrives with A's URI, which no longer equals
							// the tag, and is ignored.
							if (imageUri.equals(image.getTag()))
								image.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}

		holder.title.setText(activity.getTitle());
		holder.brief.setText(activity.getBrief());

		// The end time is cut to its day and marked 止, as in the activity list.
		String showDate = getDateString(activity.getShowendTime());
		// Example: a long end time becomes its first 10 characters plus 止, while an empty one
		// stays null, so the field shows nothing and gets no 止.
		if (!TextUtility.isEmpty(showDate)) {
			showDate = showDate + "止";
		}
		holder.endTime.setText(showDate);

		// Same marks as the activity's detail screen: 0 is still valid, anything else expired.
		if (activity.getIsTimeOut() == 0) {
			holder.timeOut.setText(mContext.getResources().getString(
					R.string.not_expired));
			holder.timeOut.setBackgroundResource(R.drawable.unexpired);
		} else {
			holder.timeOut.setText(mContext.getResources().getString(
					R.string.expired));
			holder.timeOut.setBackgroundResource(R.drawable.expired);
		}

		return convertView;

	}

	/**
	 * Returns null for an empty date, otherwise at most the first 10 characters.
	 */
	private String getDateString(String date) {
		// Null and empty dates both give null, and anything of 10 characters or fewer is returned
		// unchanged.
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

	/**
	 * Cached in the row's tag: the icon view and the four text views.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView endTime;
		TextView brief;
		TextView timeOut;
	}

}
