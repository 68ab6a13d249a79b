/*
 * Adds nothing to XListView: each constructor passes its arguments straight to the matching
 * XListView constructor, so header, footer and pull handling all come from there.
 */
package com.evdatra.cassiopeia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The XListView that each information tab shows as one ViewPager page (cv_information_list).
 * Pull-to-refresh and load-more work as in XListView; the pager takes the sideways drags.
 */
public class PageListView extends XListView {

	public PageListView(Context context) {
		super(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
