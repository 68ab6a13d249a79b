/*
 * The pager asks instantiateItem for a page and destroyItem when the page leaves its window. Each
 * page is the same View object both times, added to and removed from the container. The adapter
 * keeps the caller's list itself, so its size and order are the page count and order.
 */
package com.evdatra.cassiopeia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views: page i is views.get(i), added to the pager when it is
 * instantiated and removed again when it is destroyed.
 */
public class InformationPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public InformationPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Correct because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A View has only one parent, so a page is added here only after destroyItem has removed
		// it from the container.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
