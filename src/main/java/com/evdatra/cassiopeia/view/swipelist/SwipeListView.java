/*
 * Tracks one touched row at a time. startTouch records the row's front and back views and its data
 * position. checkStartSwipe decides when a drag becomes a sideways swipe and takes the gesture
 * from the list and the row's children. moveFront then follows the finger, and finishSwipe picks
 * open, close or dismiss from the distance and the fling speed. openedItems is the only record of
 * which rows are open, and layoutChildren reapplies it to recycled rows. All animation runs
 * through the front view's ViewPropertyAnimator: the back view is shown before opening and hidden
 * after closing.
 */
package com.evdatra.cassiopeia.view.swipelist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdatra.cassiopeia.R;

/**
 * ListView whose rows slide sideways. Each row holds a back view (swipeBackView) under a front
 * view (swipeFrontView). Swiping the front view to the left or right (as swipeMode allows) runs
 * that side's action: "reveal" opens the row, leaving swipeOffsetLeft/Right of the front view on
 * screen so the back view shows; "dismiss" slides the row out and reports it to onDismiss.
 * A tap on a closed row's front view calls onClickFrontView; a tap on an opened one closes it.
 * The back view stays hidden while its row is closed, so its buttons only take taps when shown.
 */
public class SwipeListView extends ListView {

	/**
	 * Read as plain ints from the swipeMode attribute, so the attribute's values must match these.
	 * LEFT allows only leftward opening and RIGHT only rightward.
	 */
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;

	// 行的状态：关闭、向左打开、向右打开
	private static final int CLOSED = 0;
	/**
	 * Each state's sign matches the direction the front view moves, which is how finishSwipe maps
	 * a negative translation to OPEN_LEFT.
	 */
	private static final int OPEN_LEFT = -1;
	private static final int OPEN_RIGHT = 1;

	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	/**
	 * Pixels of the front view left on screen when the row is open; 0 slides it fully off.
	 */
	private float offsetLeft = 0;
	private float offsetRight = 0;
	private boolean openOnLongPress = true;
	private boolean closeAllItemsWhenMoveList = true;
	/**
	 * A value of 0 from the attribute is replaced by the platform's short animation time.
	 */
	private long animationTime;
	private int frontViewId;
	private int backViewId;

	private BaseSwipeListViewListener swipeListViewListener;
	/**
	 * Keyed by data position, without headers. A missing key reads as CLOSED through the default
	 * passed to get.
	 */
	private SparseIntArray openedItems = new SparseIntArray();

	// 当前触摸的行
	private int touchSlop;
	private int minFlingVelocity;
	private float downX;
	private float downY;
	/**
	 * A data position. A non-null frontView marks a gesture that began on a swipeable row.
	 */
	private int downPosition = INVALID_POSITION;
	private View frontView;
	private View backView;
	private float startTranslation;
	/**
	 * Set once a drag qualifies; from then until up or cancel the gesture belongs to the row, not
	 * the list.
	 */
	private boolean swiping;
	private VelocityTracker velocityTracker;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
		swipeActionRight = a.getInt(R.styleable.SwipeListView_swipeActionRight, SWIPE_ACTION_REVEAL);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
		openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
		closeAllItemsWhenMoveList = a.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);
		animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
		frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		a.recycle();
		if (animationTime <= 0) {
			animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		}

		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();

		// 点击与长按都落在整行上，由这里转成前视图的事件
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions arrive counting headers. Subtracting them gives the openedItems key
				// and the position the listener receives.
				int dataPosition = position - getHeaderViewsCount();
				// A tap on an open row only closes it, and the listener hears nothing.
				if (openedItems.get(dataPosition, CLOSED) != CLOSED) {
					closeAnimate(view, dataPosition);
				} else if (swipeListViewListener != null) {
					swipeListViewListener.onClickFrontView(dataPosition);
				}
			}
		});
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int dataPosition = position - getHeaderViewsCount();
				// Returning false leaves the long press unhandled here.
				if (!openOnLongPress || swipeMode == SWIPE_MODE_NONE
						|| openedItems.get(dataPosition, CLOSED) != CLOSED) {
					return false;
				}
				// A long press opens to the left unless only rightward swipes are allowed; e.g.
				// SWIPE_MODE_BOTH opens left.
				openAnimate(view, dataPosition, swipeMode == SWIPE_MODE_RIGHT ? OPEN_RIGHT : OPEN_LEFT);
				return true;
			}
		});
	}

	/**
	 * Width of the front view that stays on screen when a row is opened to the left.
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.swipeListViewListener = listener;
	}

	/**
	 * Slides every opened row shut.
	 */
	public void closeOpenedItems() {
		// first turns a data position into a child index. Rows scrolled off screen have no child,
		// so they get no animation and are only dropped from openedItems; layoutChildren then
		// shows them closed when they return.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		for (int i = 0; i < openedItems.size(); i++) {
			int position = openedItems.keyAt(i);
			View row = getChildAt(position - first);
			if (row != null) {
				View front = row.findViewById(frontViewId);
				View back = row.findViewById(backViewId);
				if (front != null) {
					animateFront(front, back, 0, false);
				}
			}
		}
		openedItems.clear();
	}

	@Override
	protected void layoutChildren() {
		// After ListView lays out the rows, a recycled row may be showing a new position, so each
		// front view is set to the state of the position it now shows.
		super.layoutChildren();
		// 复用的行按其位置的状态摆好
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(frontViewId);
			// The row being dragged is skipped, so layout does not jump it away from under the
			// finger.
			if (front == null || front == frontView) {
				continue;
			}
			int state = openedItems.get(first + i, CLOSED);
			float target = translationFor(state, front.getWidth());
			if (front.getTranslationX() != target) {
				// Cancels any open or close animation left over from the row's previous position
				// before snapping it.
				front.animate().cancel();
				front.setTranslationX(target);
			}
			View back = row.findViewById(backViewId);
			if (back != null) {
				back.setVisibility(state == CLOSED ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down is recorded here as well, since a child that consumes the touch keeps the down from
		// onTouchEvent.
		if (isEnabled() && swipeMode != SWIPE_MODE_NONE) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (velocityTracker != null) {
					velocityTracker.addMovement(ev);
				}
				// 横向滑动从行里的子控件手中接过来
				if (!swiping && checkStartSwipe(ev)) {
					// Returning true takes the rest of the gesture from the child that had it, and
					// that child gets a cancel.
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isEnabled() && swipeMode != SWIPE_MODE_NONE) {
			// The tracker exists only from a down on a swipeable row until that touch or swipe
			// ends.
			if (velocityTracker != null) {
				velocityTracker.addMovement(ev);
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && checkStartSwipe(ev)) {
					// 列表自己的按下、滚动、点击作废
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// Distance is counted from the down x and added to the front view's
					// translation at that time, so an open row can be dragged back.
					moveFront(ev.getRawX() - downX);
					return true;
				}
				// A vertical drag past the slop closes every open row while rows are open.
				if (closeAllItemsWhenMoveList && openedItems.size() > 0
						&& Math.abs(ev.getRawY() - downY) > touchSlop) {
					closeOpenedItems();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					// A cancel restores the row's previous state instead of acting on the swipe.
					finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP);
					return true;
				}
				endTouch();
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		// A new down while a swipe is still running keeps the current row.
		if (swiping) {
			return;
		}
		downX = ev.getRawX();
		downY = ev.getRawY();
		frontView = null;
		backView = null;
		downPosition = INVALID_POSITION;
		// pointToPosition works in view coordinates, while downX and downY are raw screen
		// coordinates used only for deltas.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION || !getAdapter().isEnabled(position)) {
			return;
		}
		// getChildAt takes an index relative to the first visible row, which counts headers just
		// as position does.
		View row = getChildAt(position - getFirstVisiblePosition());
		View front = row == null ? null : row.findViewById(frontViewId);
		if (front == null) {
			return;
		}
		frontView = front;
		backView = row.findViewById(backViewId);
		downPosition = position - getHeaderViewsCount();
		startTranslation = front.getTranslationX();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
	}

	/**
	 * True when the move is a sideways swipe in a direction this row may go.
	 */
	private boolean checkStartSwipe(MotionEvent ev) {
		if (frontView == null) {
			return false;
		}
		float dx = ev.getRawX() - downX;
		float dy = ev.getRawY() - downY;
		// A swipe needs more than the slop sideways and more than twice the vertical distance;
		// e.g. dx 30 with dy 14 starts one, while dy 15 does not (with a slop under 30).
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) * 2) {
			return false;
		}
		int state = openedItems.get(downPosition, CLOSED);
		boolean allowed;
		if (dx < 0) {
			// A row opened to the right may always be swiped left to close, even when the mode
			// allows only right; the same holds the other way.
			allowed = state == OPEN_RIGHT || swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT;
		} else {
			allowed = state == OPEN_LEFT || swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_RIGHT;
		}
		if (!allowed) {
			return false;
		}
		swiping = true;
		// Stops parents from intercepting the rest of the gesture.
		requestDisallowInterceptTouchEvent(true);
		if (backView != null) {
			// The back view is made visible before the front view starts to move.
			backView.setVisibility(View.VISIBLE);
		}
		return true;
	}

	private void moveFront(float deltaX) {
		// E.g. a row open to the left at -300, dragged right by 100, sits at -200.
		float t = startTranslation + deltaX;
		int width = frontView.getWidth();
		boolean leftAllowed = swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT;
		boolean rightAllowed = swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_RIGHT;
		// A disallowed direction clamps to 0, and the result is kept within one row width either
		// way.
		if (t < 0 && !leftAllowed) {
			t = 0;
		}
		if (t > 0 && !rightAllowed) {
			t = 0;
		}
		frontView.setTranslationX(Math.max(-width, Math.min(width, t)));
	}

	private void finishSwipe(boolean released) {
		View front = frontView;
		View back = backView;
		int position = downPosition;
		float t = front.getTranslationX();
		float vx = 0;
		float vy = 0;
		if (velocityTracker != null) {
			// Velocity in pixels per second, so it can be compared with minFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000);
			vx = velocityTracker.getXVelocity();
			vy = velocityTracker.getYVelocity();
		}
		// endTouch recycles the tracker and clears the fields, which is why everything needed was
		// copied to locals first.
		endTouch();

		// The side comes from where the front view ended up, not from the drag direction, so a row
		// dragged from open-left to just short of 0 still counts as left.
		int side = t < 0 ? OPEN_LEFT : (t > 0 ? OPEN_RIGHT : CLOSED);
		if (!released || side == CLOSED) {
			restore(front, back, position);
			return;
		}
		int width = front.getWidth();
		// A fling must beat the minimum speed and be more sideways than vertical.
		boolean fling = Math.abs(vx) > minFlingVelocity && Math.abs(vx) > Math.abs(vy);
		// A fling out moves away from the centre on the side the view is already on; e.g. vx -800
		// on the left side.
		boolean flingOut = fling && (vx < 0) == (side == OPEN_LEFT);
		boolean flingBack = fling && !flingOut;
		// Past half the open distance; e.g. width 400 with offsetLeft 100 opens at -300, so
		// anything beyond -150 counts as far.
		boolean far = Math.abs(t) > Math.abs(translationFor(side, width)) / 2;
		// A fling back always closes the row, and a fling out always acts, even after a short
		// drag.
		boolean go = (far && !flingBack) || flingOut;

		int action = side == OPEN_LEFT ? swipeActionLeft : swipeActionRight;
		if (!go) {
			closeAnimate(front, back, position);
		} else if (action == SWIPE_ACTION_DISMISS) {
			// A dismiss slides a full width off screen, whatever the offsets are.
			dismissAnimate(front, position, side == OPEN_LEFT ? -width : width);
		} else {
			// Recorded before the animation, so a layout pass during the slide already sees the
			// row as open.
			openedItems.put(position, side);
			animateFront(front, back, translationFor(side, width), true);
		}
	}

	private void restore(View front, View back, int position) {
		int state = openedItems.get(position, CLOSED);
		// The row animates back to its stored state; the back view is hidden only if that state is
		// closed.
		animateFront(front, back, translationFor(state, front.getWidth()), state != CLOSED);
	}

	private void endTouch() {
		swiping = false;
		frontView = null;
		backView = null;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private float translationFor(int state, int width) {
		if (state == OPEN_LEFT) {
			// E.g. width 400 with offsetLeft 100 gives -300, which leaves the front view's
			// right-hand 100 px on screen at the row's left edge.
			return -(width - offsetLeft);
		} else if (state == OPEN_RIGHT) {
			return width - offsetRight;
		}
		return 0;
	}

	private void openAnimate(View row, int position, int side) {
		View front = row.findViewById(frontViewId);
		if (front == null) {
			return;
		}
		openedItems.put(position, side);
		animateFront(front, row.findViewById(backViewId), translationFor(side, front.getWidth()), true);
	}

	private void closeAnimate(View row, int position) {
		View front = row.findViewById(frontViewId);
		if (front != null) {
			closeAnimate(front, row.findViewById(backViewId), position);
		}
	}

	private void closeAnimate(View front, View back, int position) {
		openedItems.delete(position);
		animateFront(front, back, 0, false);
	}

	private void animateFront(View front, final View back, float target, final boolean open) {
		// Shown at the start of an opening and hidden only when a close finishes, so it stays
		// visible for the whole slide in both directions.
		if (back != null && open) {
			back.setVisibility(View.VISIBLE);
		}
		// setListener replaces any listener left by an earlier animation on this front view.
		front.animate().translationX(target).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (back != null && !open) {
					back.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void dismissAnimate(final View front, final int position, float target) {
		openedItems.delete(position);
		front.animate().translationX(target).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener and translation are cleared so the view sits at rest and can be
				// reused for another row.
				front.animate().setListener(null);
				front.setTranslationX(0);
				if (swipeListViewListener != null) {
					// One position per dismiss, reported only after the slide has finished.
					swipeListViewListener.onDismiss(new int[] { position });
				}
			}
		});
	}
}
