/*
 * Inflates view_advertising into itself and keeps the ads in mAdverts, which the pager adapter
 * reads directly. dataChange is the only way to load ads: it stops any running page-turn task,
 * swaps the list, rebuilds every page and dot and returns to page 0, then starts a new task only
 * when asked and there are at least two ads. The page listener keeps the dots in step with the
 * pager whether a swipe or the task turns the page, and leaving the window stops the task.
 */
package com.evdatra.cassiopeia.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.ShowAdvActivity;
import com.evdatra.cassiopeia.model.AdvertisingModel;
import com.evdatra.cassiopeia.task.AdvertisingPageChangeTask;
import com.evdatra.cassiopeia.util.LocaleUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's ad carousel (view_advertising): one page per AdvertisingModel showing its picture
 * (showUrl), a row of dots marking the current page, and, when asked, a turn to the next page
 * every 5 seconds (AdvertisingPageChangeTask). A tap on a page opens ShowAdvActivity with that ad.
 */
public class MyAdvertising extends FrameLayout {

	private ViewPager mPager;
	private LinearLayout mPoints;
	/**
	 * Owned by this view: dataChange copies the caller's ads into it, so later changes to the
	 * caller's list only reach the pager at the next dataChange.
	 */
	private List<AdvertisingModel> mAdverts = new ArrayList<AdvertisingModel>();
	private AdvertPagerAdapter mAdapter;
	/**
	 * Non-null only while a page-turn task runs; stopChange uses it to end that task.
	 */
	private AdvertisingPageChangeTask mChangeTask;
	private DisplayImageOptions mOptions;

	public MyAdvertising(Context context) {
		super(context);
		init(context);
	}

	public MyAdvertising(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_advertising, this, true);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPoints = (LinearLayout) findViewById(R.id.advertising_pts);
		mAdapter = new AdvertPagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}
		});
		// ad_loading shows while loading, when showUrl is empty and when loading fails, so a page
		// never stays blank.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad_loading)
				.showImageForEmptyUri(R.drawable.ad_loading)
				.showImageOnFail(R.drawable.ad_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * Replaces the ads shown and goes back to the first one. autoChange starts the 5-second turn;
	 * it stops when the ads are replaced again or the view leaves the window. The pages are plain
	 * views, so fm is not needed: no fragment is added for them.
	 */
	public void dataChange(List<AdvertisingModel> adverts, FragmentManager fm, boolean autoChange) {
		// Stopping first keeps two tasks from ever turning the same pager at once.
		stopChange();
		mAdverts.clear();
		mAdverts.addAll(adverts);
		// Because getItemPosition returns POSITION_NONE, this makes the pager destroy and rebuild
		// every page instead of keeping the old ImageViews.
		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(0, false);
		initPoints();
		// With 0 or 1 ads there is no other page to turn to, so no task starts.
		if (autoChange && mAdverts.size() > 1) {
			mChangeTask = new AdvertisingPageChangeTask(mPager, mAdverts.size());
			// 自己的线程池：它一直在跑，不能占住 AsyncTask 的串行队列
			mChangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Clearing the field makes a second call, e.g. detach after dataChange already stopped the
	 * task, do nothing.
	 */
	private void stopChange() {
		if (mChangeTask != null) {
			mChangeTask.setRunning(false);
			mChangeTask = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopChange();
		super.onDetachedFromWindow();
	}

	private void initPoints() {
		mPoints.removeAllViews();
		// 3 dp per side, e.g. 5 px at density 1.5, so neighbouring dots sit about 10 px apart.
		int margin = LocaleUtility.dip2px(getContext(), 3);
		for (int i = 0; i < mAdverts.size(); i++) {
			ImageView point = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			point.setLayoutParams(lp);
			mPoints.addView(point);
		}
		// Marks the dot of the current page, which is page 0 right after dataChange.
		selectPoint(mPager.getCurrentItem());
	}

	/**
	 * Sets exactly one dot to the checked picture; a position past the last dot leaves them all
	 * unchecked.
	 */
	private void selectPoint(int position) {
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			((ImageView) mPoints.getChildAt(i)).setImageResource(i == position ? R.drawable.advertising_point_check
					: R.drawable.advertising_point_uncheck);
		}
	}

	private void openAdvert(AdvertisingModel advert) {
		Intent intent = new Intent(getContext(), ShowAdvActivity.class);
		// The whole model goes into the extra, so AdvertisingModel has to be Serializable or
		// Parcelable.
		intent.putExtra(ShowAdvActivity.INTENT_PARAM_ADV, advert);
		getContext().startActivity(intent);
	}

	private class AdvertPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAdverts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Final, so the click listener opens the ad this page was built for, even after the
			// list is replaced.
			final AdvertisingModel advert = mAdverts.get(position);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(advert.getShowUrl(), image, mOptions);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openAdvert(advert);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 数据换了，旧页全部重建
			return POSITION_NONE;
		}
	}
}
