/*
 * getView sets the text fields directly and loads the picture asynchronously through the
 * ImageLoader singleton of Universal Image Loader. Rows are recycled while loads are still
 * running, so each row's ImageView carries the URL it is bound to in its tag, and the load
 * listener draws a bitmap only when its URI still matches that tag. A failed or cancelled load
 * leaves the default picture. mContext is kept only for the dimension lookups that size the
 * decode.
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
import com.evdatra.cassiopeia.model.Consult;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.TextUtility;
import com.evdatra.cassiopeia.view.XListView;

import java.util.List;

/**
 * Binds each Consult (an article) to a list_item_information row: picture, title, date and brief.
 */
public class InformationListAdapter extends ArrayAdapter<Consult> implements
		AbsListView.RecyclerListener, XListView.OnXScrollListener {

	/**
	 * Context from the constructor, used only to read the picture dimensions.
	 */
	Context mContext;

	public InformationListAdapter(Context context, int resource,
			List<Consult> objects) {
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Consult consult = this.getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_information, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.message_imageview);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_textview);
			holder.date = (TextView) convertView
					.findViewById(R.id.date_textview);
			holder.summary = (TextView) convertView
					.findViewById(R.id.summary_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final copy so the anonymous listener can reach the row's ImageView.
		final ImageView image = holder.img;

		// The default picture replaces one left from an earlier bind of a recycled row, and the row
		// keeps the picture it is bound to, so a late load for an earlier bind is dropped.
		image.setImageResource(R.drawable.default_activity);
		// The tag is set even when the icon is empty, so a load still running for an earlier item
		// on this recycled row no longer matches.
		image.setTag(Constants.PIC_URL + consult.getIcon());
		// Consult icons are paths under Constants.PIC_URL.
		if (!TextUtility.isEmpty(consult.getIcon())) {
			// No view is passed to the loader, so the bitmap is placed only by the listener below.
			// The decode target is a square whose side is message_pic_height.
			ImageLoader.getInstance()
					.loadImage(
							Constants.PIC_URL + consult.getIcon(),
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
									// Example: a row starts loading item A's picture and is then
									// rebound to item B; the tag becomes PIC_URL plus B's icon,
									// A's result arrives, the URIs differ and it is ignored.
									if (imageUri.equals(image.getTag()))
										image.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
		}

		holder.title.setText(consult.getTitle());

		// A missing date shows as empty, and a longer one is cut to its first 10 characters.
		holder.date.setText(getDateString(consult.getShowCreateTime()));

		holder.summary.setText(consult.getBrief());

		return convertView;

	}

	/**
	 * Returns null for an empty date, otherwise at most the first 10 characters (the day).
	 */
	private String getDateString(String date) {
		// Example: a 19-character date-time keeps its first 10 characters, and a string of 10 or
		// fewer is returned unchanged.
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
	 * Cached in the row's tag: the picture view and the three text views.
	 */
	static class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView summary;
	}

}
