package com.evdatra.cassiopeia.view.swipelist;

/**
 * What a SwipeListView reports. Positions count data rows only, without the list's headers.
 */
public abstract class BaseSwipeListViewListener {

	/**
	 * A tap on the front view of a closed row.
	 */
	public abstract void onClickFrontView(int position);

	/**
	 * Rows swiped away under the "dismiss" action, highest position first. The receiver removes
	 * them from its data and notifies the adapter.
	 */
	public abstract void onDismiss(int[] reverseSortedPositions);
}
