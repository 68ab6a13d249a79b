/*
 * Binds ActivityComment items to recycled item_comment rows, showing an avatar, user name, date
 * and comment text. getView reuses a ViewHolder cached on each row, shows a default avatar, then
 * starts an asynchronous load of the comment's icon URL. The URL is stored as the ImageView's tag,
 * and the load callback checks that tag so it only fills a row that still shows the same comment.
 * getDateString trims the creation time to its first ten characters before display.
 */
package com.evdatra.cassiopeia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.ActivityComment;
import com.evdatra.cassiopeia.util.TextUtility;

import java.util.List;

public class ActivityCommentsListAdapter extends ArrayAdapter<ActivityComment> {

	List<ActivityComment> commentsList;
	
	Context mContext;

	public ActivityCommentsListAdapter(Context context, int resource,
			List<ActivityComment> objects) {
		super(context, resource, objects);
		commentsList = objects;
		mContext = context;
	}

	public boolean isEnabled(int positon) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ActivityComment comment = this.getItem(position);
		ViewHolder holder = null;

		// A null convertView means no row is free for reuse, so the layout is inflated once and
		// its four child views are cached in a ViewHolder tag; later binds of that row skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.message_imageview);
			holder.name = (TextView) convertView
					.findViewById(R.id.name_textview);
			holder.date = (TextView) convertView
					.findViewById(R.id.date_textview);
			holder.comment = (TextView) convertView
					.findViewById(R.id.comment_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageView image = holder.img;

		// The default picture replaces one left from an earlier bind of a recycled row, and the
		// row keeps the icon it is bound to, so a late load for an earlier bind is dropped.
		image.setImageResource(R.drawable.myhome_head);
		image.setTag(comment.getIcon());
		// 异步加载图片
		if (!TextUtility.isEmpty(comment.getIcon())) {
			String img = comment.getIcon();

			// The requested size is square, with message_pic_height as both width and height, so
			// the loader can size the bitmap for the avatar rather than the full image.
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
									// The bitmap is applied only when it is non-null and the row's
									// tag still equals this URL; otherwise the default avatar set
									// above stays.
									if(image!=null && loadedImage != null && imageUri.equals(image.getTag()))
									 image.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
		}

		holder.name.setText(comment.getUserName());

		// The inner call cuts a value longer than ten characters to its first ten, and the outer
		// call then gets at most ten characters and returns them unchanged.
		String showDate = getDateString(getDateString(comment
				.getShowcreateTime()));

		holder.date.setText(showDate);

		holder.comment.setText(comment.getContent());

		return convertView;

	}

	/**
	 * An empty value becomes null and anything longer than ten characters is cut to its first ten,
	 * so a 19-character date-plus-time keeps only its 10-character date part. setText treats the
	 * null result as empty text.
	 */
	private String getDateString(String date) {
		if (TextUtility.isEmpty(date))
			date = null;
		else if (date.length() > 10)
			date = date.substring(0, 10);
		return date;
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView date;
		TextView comment;
	}

}
