/*
 * Turns a vertical drag in onTouchEvent into a change in the header content's height or in the
 * footer content's bottom margin. On release it decides whether to start a refresh or a load-more,
 * then hands the slide back to a Scroller; computeScroll steps that Scroller each frame and writes
 * to whichever of the two mScrollBack names. mPullRefreshing and mPullLoading mark the running
 * operations until stopRefresh or setPullLoadEnable clear them. The list registers itself as its
 * own scroll listener and forwards every callback to the caller's listener, adding onXScrolling
 * for header and footer movement.
 */
package com.evdatra.cassiopeia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;

/**
 * ListView with pull-to-refresh (header, xlistview_header) and load-more (footer, xlistview_footer).
 * The header is always the list's first row, so callers take 1 off the clicked position.
 * A pull down past the header's height, released, calls IXListViewListener.onRefresh until
 * stopRefresh; a pull up past PULL_LOAD_MORE_DELTA, or a tap on the footer, calls onLoadMore.
 * setPullLoadEnable ends a running load-more, as callers call it after each page comes back.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Both calls come from touch or click handlers, so they run on the UI thread. Neither is
	 * called again until stopRefresh or setPullLoadEnable clears its running flag.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * A scroll listener that also hears each step of the header or footer being pulled or
	 * sliding back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * The header and footer share these states: NORMAL shows the pull hint, READY the release
	 * hint, and LOADING the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Tells computeScroll whether the running Scroller drives the header height or the footer
	 * margin. Each startScroll replaces the previous one, so only one slide-back runs at a time.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// 上拉超过该距离(px)松手即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// 拉动阻尼
	private static final float OFFSET_RADIO = 1.8f;
	private static final int ROTATE_ANIM_DURATION = 180;

	/**
	 * -1 means there is no previous y. It is reset on release so that the next gesture starts
	 * fresh.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	private int mHeaderState = STATE_NORMAL;
	/**
	 * Full header height taken from the layout. A pull past it arms a refresh, and while a refresh
	 * runs the header rests at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Guards setAdapter so that the footer is added only once, even if the adapter is replaced.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super directly, because the overridden setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// 布局里的高度即刷新时头部的高度；初始收起为0，拉动时再撑开
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		// Added in the constructor before any adapter, so the header is always row 0, and
		// getFirstVisiblePosition() == 0 means it is on screen.
		addHeaderView(mHeaderView);

		// The arrow turns about its centre: up when a refresh is armed, back down when the pull
		// falls short. setFillAfter keeps the end angle.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// 点击底部也可加载更多
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		// Load-more starts switched off, with the footer content gone, until a caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在数据之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added as not selectable, so the footer never reaches the item click listener; its
			// own OnClickListener handles taps instead.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows or hides the load-more footer, and ends a load-more in progress.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears the loading flag and any lifted footer margin at once, with no slide-back
		// animation.
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		setFooterBottomMargin(0);
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setClickable(true);
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		}
	}

	/**
	 * Ends a refresh: the header shrinks back out of sight.
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a repeated call has no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// 自己要听滚动，调用方的监听器由 onScroll 转发
		mScrollListener = l;
	}

	// ---------- header ----------

	private int getHeaderVisibleHeight() {
		return mHeaderViewContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamps at 0, because an upward drag can make the sum negative.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderViewContent.getLayoutParams();
		lp.height = height;
		mHeaderViewContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Calls with the current state return early, so the arrow animation is not restarted on
		// every move event.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			} else {
				// Only a change from READY back to NORMAL animates the arrow down; coming from
				// LOADING it snaps upright.
				if (mHeaderState == STATE_READY) {
					mHeaderArrow.startAnimation(mRotateDownAnim);
				} else {
					mHeaderArrow.clearAnimation();
				}
				mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void updateHeaderHeight(float delta) {
		// delta is added to the current height, so successive moves accumulate; e.g. height 60
		// plus delta 10 gives 70.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Only heights past full height count as READY; e.g. with mHeaderViewHeight 60, a
			// visible height of 61 arms a refresh and 60 does not.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// 拉动时停在顶部
		setSelection(0);
		invokeOnScrolling();
	}

	/**
	 * Scrolls the header back: fully out of sight, or to its full height while refreshing.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below full height is left alone; only the part above
		// full height slides back.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		// Scrolls from the current height by finalHeight - height; e.g. 90 down to 60 while
		// refreshing is -30, and 90 down to 0 otherwise is -90. invalidate() starts the
		// computeScroll frames.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	// ---------- footer ----------

	private int getFooterBottomMargin() {
		// The footer's pull distance is stored as its content's bottom margin.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		// A negative margin is ignored rather than clamped, so the previous margin stays.
		if (margin < 0) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateFooterHeight(float delta) {
		// delta is the upward pull, already damped and sign-flipped by onTouchEvent.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// E.g. a margin of 51 px shows the ready hint, while 50 stays normal.
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
		invokeOnScrolling();
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			// Always slides back to 0. A running load-more shows as the footer's progress bar, not
			// as a held margin.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	// ---------- touch ----------

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this view, so the first move gives a
		// zero delta instead of a jump measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY is a downward drag. Dividing by OFFSET_RADIO means a 90 px drag
			// moves the header 50 px.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins when both ends are visible, as in a short list. A header that
			// is already open keeps following the finger in either direction. Once setAdapter has
			// run, getCount() - 1 is the footer row.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 顶部下拉：撑开头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 底部上拉：抬起底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 松手或被取消
			mLastY = -1;
			// Every action other than down and move ends the pull here, including a cancel.
			if (getFirstVisiblePosition() == 0) {
				// The refresh starts before the reset, so resetHeaderHeight sees mPullRefreshing
				// and slides only to full height instead of closing.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Load-more starts first as well, but the footer margin still slides back to 0.
				if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event always goes on to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the slide-back runs. postInvalidate schedules the next
		// frame, so this repeats until the slide finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	private void invokeOnScrolling() {
		// Only listeners that implement OnXScrollListener hear header and footer movement; plain
		// listeners get just the forwarded scroll callbacks.
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
