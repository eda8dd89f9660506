package com.valvoria.ui.containers.scroll.horizontal.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.valvoria.ui.containers.scroll.horizontal.BaseAdapterExtended;
import com.valvoria.ui.containers.scroll.horizontal.DataSetObserverExtended;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A horizontally scrolling list: the adapter's views are laid out side by side, left to right,
 * each as wide as it measures, and only the ones in sight are children. Views that leave the
 * sight go to a recycle bin and come back as getView's convertView. Drags and flings scroll it;
 * a tap on a child calls the item click listener.
 * <p>
 * Positions are kept in list coordinates: 0 is the left edge of item 0, and the scroll (the
 * total delta) is the list coordinate at the view's left edge, from 0 to the last item's right
 * edge minus the width. A data change keeps the scroll (clamped) and binds the visible views again;
 * an addition keeps the views and only fills in the new items; an invalidation empties the list
 * and scrolls back to 0.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private BaseAdapterExtended mAdapter = null;
	private final Queue<View> mRecycleBin = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	/**
	 * Adapter position of the first child, and its left edge in list coordinates.
	 */
	private int mFirstPosition = 0, mFirstLeft = 0;
	/**
	 * mCurrentX is the scroll of the children laid out; mNextX the scroll the next layout applies.
	 */
	private int mCurrentX = 0, mNextX = 0;
	/**
	 * The largest scroll. Integer.MAX_VALUE until the last item has been measured.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private boolean mDataChanged = false;
	/**
	 * Item to bring to the left edge at the next layout, or -1.
	 */
	private int mPendingLeftPosition = -1;
	/**
	 * True while the scroller moves the list (fling or smooth scroll).
	 */
	private boolean mScrolling = false;

	private final DataSetObserverExtended mDataObserver = new DataSetObserverExtended() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			mMaxX = Integer.MAX_VALUE;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
		}

		@Override
		public void onAdded() {
			// The shown views stay; the next layout fills in the new items on the right.
			mMaxX = Integer.MAX_VALUE;
			requestLayout();
		}
	};

	private final Runnable mRequestLayoutRunnable = new Runnable() {

		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(final MotionEvent e) {
				// A touch stops a fling where it is.
				mScroller.forceFinished(true);
				mScrolling = false;
				return true;
			}

			@Override
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
				// Mostly vertical moves are left to the parent.
				if (Math.abs(distanceY) >= Math.abs(distanceX))
					return false;
				requestDisallowInterceptTouchEvent(true);
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
				if (e1 == null || Math.abs(e1.getY() - e2.getY()) >= Math.abs(e1.getX() - e2.getX()))
					return false;
				requestDisallowInterceptTouchEvent(true);
				// A fling to the right moves toward lower scroll values.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				mScrolling = true;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(final MotionEvent e) {
				for (int index = 0; index < getChildCount(); index++) {
					final View child = getChildAt(index);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						final int position = mFirstPosition + index;
						if (child.isEnabled())
							performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(final BaseAdapterExtended adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		mRecycleBin.clear();
		reset();
	}

	/**
	 * Sets the scroll (list coordinates, px) the next layout shows, e.g. one saved from
	 * getTotalDelta(). It is clamped to the list's extent once that is known.
	 */
	public void setInitialScrollX(final int scrollX) {
		mScroller.forceFinished(true);
		mScrolling = false;
		mNextX = scrollX;
		requestLayout();
	}

	/**
	 * The horizontal scroll in px: the list coordinate at the view's left edge (the one the next
	 * layout applies, when a scroll is pending).
	 */
	public int getTotalDelta() {
		return mNextX;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// Touches drive the list only; the children get none (item taps are found by hit test).
		final boolean handled = mGestureDetector.onTouchEvent(event);
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			requestDisallowInterceptTouchEvent(false);
			if (mScroller.isFinished())
				onMotionFinished();
		}
		return handled;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the list is as tall as its first item, measured in pre-layout.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			final View view = obtainView(0, true, mRecycleBin.poll());
			view.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = view.getMeasuredHeight();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			mRecycleBin.offer(view);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		if (mAdapter == null)
			return;
		if (changed) {
			// A new width changes the largest scroll; the children are measured and added again.
			mMaxX = Integer.MAX_VALUE;
			recycleAllChildren();
		}
		if (mDataChanged) {
			mDataChanged = false;
			recycleAllChildren();
			if (mFirstPosition >= mAdapter.getCount()) {
				mFirstPosition = 0;
				mFirstLeft = 0;
			}
		}
		if (mAdapter.getCount() == 0) {
			recycleAllChildren();
			mFirstPosition = 0;
			mFirstLeft = 0;
			mCurrentX = mNextX = 0;
			mScroller.forceFinished(true);
			mScrolling = false;
			return;
		}

		if (mPendingLeftPosition >= 0) {
			// The items before it are measured in pre-layout to find its left edge.
			final int position = Math.min(mPendingLeftPosition, mAdapter.getCount() - 1);
			mPendingLeftPosition = -1;
			recycleAllChildren();
			int x = 0;
			for (int index = 0; index < position; index++) {
				final View view = obtainView(index, true, mRecycleBin.poll());
				measureView(view);
				x += view.getMeasuredWidth();
				mRecycleBin.offer(view);
			}
			mFirstPosition = position;
			mFirstLeft = x;
			mNextX = x;
			mScroller.forceFinished(true);
			mScrolling = false;
		}

		if (mScroller.computeScrollOffset())
			mNextX = mScroller.getCurrX();

		// Another pass runs when one learnt that the scroll is out of range or moved item 0.
		for (int pass = 0; pass < 3; pass++) {
			// A scroll out of range stops at the end it passed.
			if (mNextX > mMaxX || mNextX < 0) {
				mNextX = Math.max(0, Math.min(mNextX, mMaxX));
				mScroller.forceFinished(true);
			}
			mCurrentX = mNextX;

			removeInvisibleChildren();
			fillRight();
			fillLeft();
			removeInvisibleChildren();

			// Item 0 starts at 0; widths that changed since are corrected here.
			if (mFirstPosition == 0 && mFirstLeft != 0) {
				mNextX -= mFirstLeft;
				mFirstLeft = 0;
				continue;
			}
			if (mNextX <= mMaxX && mNextX >= 0)
				break;
		}

		// Children side by side from the first child's left edge.
		int childLeft = mFirstLeft - mCurrentX;
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}

		if (!mScroller.isFinished()) {
			post(mRequestLayoutRunnable);
		} else if (mScrolling) {
			mScrolling = false;
			onMotionFinished();
		}
	}

	/**
	 * Called when a drag or fling has come to rest.
	 */
	protected void onMotionFinished() {
	}

	/**
	 * Scrolls by dx px with an animation, as far as the list reaches.
	 */
	protected final void smoothScrollBy(final int dx) {
		final int target = Math.max(0, Math.min(mNextX + dx, mMaxX));
		if (target == mNextX)
			return;
		mScroller.startScroll(mNextX, 0, target - mNextX, 0);
		mScrolling = true;
		requestLayout();
	}

	/**
	 * At the next layout, scrolls so the item at position (clamped to the last one) has its left
	 * edge at the view's left edge, as far as the list reaches.
	 */
	protected final void scrollToLeftOf(final int position) {
		mPendingLeftPosition = Math.max(0, position);
		requestLayout();
	}

	private void reset() {
		recycleAllChildren();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mCurrentX = mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mDataChanged = false;
		mPendingLeftPosition = -1;
		mScroller.forceFinished(true);
		mScrolling = false;
		requestLayout();
	}

	private void recycleAllChildren() {
		for (int index = 0; index < getChildCount(); index++)
			mRecycleBin.offer(getChildAt(index));
		removeAllViewsInLayout();
	}

	private void removeInvisibleChildren() {
		// Left side: children whose right edge is at or left of the view's left edge.
		while (getChildCount() > 0) {
			final View child = getChildAt(0);
			final int childRight = mFirstLeft + child.getMeasuredWidth();
			if (childRight > mCurrentX)
				break;
			removeViewInLayout(child);
			mRecycleBin.offer(child);
			mFirstLeft = childRight;
			mFirstPosition++;
		}
		// Right side: children whose left edge is at or right of the view's right edge.
		int childLeft = mFirstLeft;
		int index = 0;
		while (index < getChildCount() && childLeft < mCurrentX + getWidth()) {
			childLeft += getChildAt(index).getMeasuredWidth();
			index++;
		}
		while (getChildCount() > index) {
			final View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			mRecycleBin.offer(child);
		}
	}

	private void fillRight() {
		final int count = mAdapter.getCount();
		int x = mFirstLeft;
		for (int index = 0; index < getChildCount(); index++)
			x += getChildAt(index).getMeasuredWidth();
		int position = mFirstPosition + getChildCount();

		while (x < mCurrentX + getWidth() && position < count) {
			View view;
			if (getChildCount() == 0 && x < mCurrentX) {
				// Items left of the view are only measured (pre-layout) to find the first one in
				// sight.
				view = obtainView(position, true, mRecycleBin.poll());
				measureView(view);
				if (x + view.getMeasuredWidth() <= mCurrentX) {
					x += view.getMeasuredWidth();
					if (position == count - 1)
						mMaxX = Math.max(0, x - getWidth());
					mRecycleBin.offer(view);
					position++;
					mFirstPosition = position;
					mFirstLeft = x;
					continue;
				}
				view = obtainView(position, false, view);
			} else {
				view = obtainView(position, false, mRecycleBin.poll());
			}
			addAndMeasureChild(view, -1);
			x += view.getMeasuredWidth();
			if (position == count - 1)
				mMaxX = Math.max(0, x - getWidth());
			position++;
		}
	}

	private void fillLeft() {
		while (mFirstLeft > mCurrentX && mFirstPosition > 0) {
			final View view = obtainView(mFirstPosition - 1, false, mRecycleBin.poll());
			addAndMeasureChild(view, 0);
			mFirstPosition--;
			mFirstLeft -= view.getMeasuredWidth();
		}
	}

	private View obtainView(final int position, final boolean preLayout, final View convertView) {
		mAdapter.setOnPreLayout(preLayout);
		try {
			return mAdapter.getView(position, convertView, this);
		} finally {
			mAdapter.setOnPreLayout(false);
		}
	}

	private void addAndMeasureChild(final View view, final int index) {
		LayoutParams params = view.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(view, index, params, true);
		measureView(view);
	}

	private void measureView(final View view) {
		final LayoutParams params = view.getLayoutParams();
		final int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, params != null ? params.width : LayoutParams.WRAP_CONTENT);
		final int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params != null ? params.height : LayoutParams.MATCH_PARENT);
		view.measure(widthSpec, heightSpec);
	}
}
