/*
 * Lays out adapter views side by side in a horizontally scrolling strip, creating only the
 * children that cover the visible width and recycling those that leave it. Touches go to a
 * GestureDetector whose scroll and fling callbacks move a target offset (mNextX) and request
 * layout. onLayout then clamps that offset, drops off-screen children, adds new ones at either
 * edge and positions them, while a Scroller drives fling frames by reposting requestLayout. A data
 * observer registered on the adapter recomputes how many placeholder positions past the real items
 * may be shown, and it defers its work while a fling runs. The range of adapter positions around
 * the visible children is reported to a MotionListener.
 */
package com.valvoria.ui.containers.scroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @deprecated Do not use this type of control to view large amount of data.
 */
@Deprecated
public class LazyHorizontalScrollView extends AdapterView<LazyHorizontalScrollViewListAdapter> {

	/**
	 * Receives the range of positions around the visible children: left is the position just
	 * before the first child and right the position just after the last.
	 */
	public interface MotionListener {

		/**
		 * Called once when a Scroller-driven fling begins; plain finger drags do not trigger it.
		 */
		void onScrollStarted();

		/**
		 * Called after every layout pass in which the content moved, for drags and flings alike.
		 */
		void onDrag( final int left, final int right );

		/**
		 * Called when the reported range differs from the one last passed here while no fling is
		 * running.
		 */
		void onDragChanged( final int left, final int right );

		/**
		 * Called when a fling ends, and once after the first layout that produced children, where
		 * negative bounds are raised to 0.
		 */
		void onScrollFinished( final int left, final int right );

	}

	/**
	 * Views taken off screen are queued here and handed back to the adapter as convertView in
	 * getView; the queue is cleared on size changes and full resets.
	 */
	private final Queue<View> mRecycleBin = new LinkedList<View>();

	private LazyHorizontalScrollViewListAdapter mAdapter;
	/**
	 * mScrollLeft is the adapter position just left of the first child (-1 when the first child is
	 * position 0) and mScrollRight the next position to add on the right, so the children show
	 * mScrollLeft + 1 up to mScrollRight - 1; mMaxX stays Integer.MAX_VALUE until the last
	 * reachable item has been laid out.
	 */
	private int mScrollLeft = -1, mScrollRight = 0, mMaxX = Integer.MAX_VALUE;
	/**
	 * mDisplayOffset is the x of the first child's left edge, zero or negative in normal use;
	 * mCurrentX is the offset applied in the last layout and mNextX the offset the next layout
	 * moves to.
	 */
	private int mDisplayOffset = 0, mCurrentX = 0, mNextX = 0;
	private android.widget.Scroller mScroller;
	private final GestureDetector mGestureDetector;
	/**
	 * True until the first layout that produces children, which reports the initial range and
	 * refreshes the placeholder limits.
	 */
	private boolean mFirstDataChange = true;
	/**
	 * Last range passed to onDragChanged, so that only real changes are reported.
	 */
	private int mPreviousScrollLeft = -1, mPreviousScrollRight = -1;

	/**
	 * Set only while the Scroller animates a fling; data notifications arriving then are recorded
	 * in the flags below and replayed from onLayout after the fling.
	 */
	private boolean mScrolling = false;

	private boolean mChangedDataOnScrollStopped = false, mInvalidateDataOnScrollStopped = false;

	private MotionListener mMotionListener = null;

	private boolean mDataChanged = false;

	private final Rect mTapHitRect = new Rect();
	private final LazyHorizontalScrollViewListAdapter.LazyDataSetObserver mDataObserver;

	private int mPlaceHolderViewCount = 0;
	/**
	 * How many positions past the adapter's real items may be requested from getView; set by the
	 * data observer and read by addAndMeasureChildrenAtRight.
	 */
	private int mMaxPlaceHolderViewCount = 0;

	public LazyHorizontalScrollView( final Context context, final AttributeSet attrs ) {
		super( context, attrs );
		this.resetValues();
		this.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		this.mScroller = new android.widget.Scroller( context );

		if( this.isInEditMode() ) {
			this.mGestureDetector = null;
		} else {
			this.mGestureDetector = new GestureDetector( context, new GestureDetector.SimpleOnGestureListener() {

				// Marks a gesture judged vertical, so that its closing tap is not treated as an
				// item click.
				private boolean mRejectedScrollOrFling = false;

				@Override
				public boolean onDown( final MotionEvent e ) {
					// Touching stops any running fling and lets the parent intercept again until
					// the gesture proves horizontal.
					LazyHorizontalScrollView.this.mScroller.forceFinished( true );
					this.mRejectedScrollOrFling = false;
					LazyHorizontalScrollView.this.requestDisallowInterceptTouchEvent( false );
					return true;
				}

				@Override
				public boolean onFling( final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY ) {
					final float distanceY = Math.abs( e1.getY() - e2.getY() );
					final float distanceX = Math.abs( e1.getX() - e2.getX() );
					// Mostly vertical flings are left to the parent so that it can scroll instead.
					if( distanceY >= distanceX ) {
						this.mRejectedScrollOrFling = true;
						return false;
					}

					LazyHorizontalScrollView.this.requestDisallowInterceptTouchEvent( true );

					// Velocity is negated because a finger moving right (positive velocityX) must
					// lower the offset; the fling is bounded to 0..mMaxX, and onLayout reads its
					// position each frame.
					LazyHorizontalScrollView.this.mScroller.fling( LazyHorizontalScrollView.this.mNextX, 0, (int)-velocityX, 0, 0, LazyHorizontalScrollView.this.mMaxX, 0, 0 );
					LazyHorizontalScrollView.this.requestLayout();

					return true;
				}

				@Override
				public boolean onScroll( final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY ) {
					final float distanceYAbsolute = Math.abs( distanceY );
					final float distanceXAbsolute = Math.abs( distanceX );
					if( distanceYAbsolute >= distanceXAbsolute ) {
						this.mRejectedScrollOrFling = true;
						return false;
					}

					LazyHorizontalScrollView.this.requestDisallowInterceptTouchEvent( true );

					// distanceX is the previous finger x minus the current one, so a 12 px swipe
					// to the left adds 12 to the target offset; onLayout clamps the result.
					LazyHorizontalScrollView.this.mNextX = LazyHorizontalScrollView.this.mNextX + (int)distanceX;
					LazyHorizontalScrollView.this.requestLayout();

					return true;
				}

				@Override
				public boolean onSingleTapConfirmed( final MotionEvent e ) {
					return this.mRejectedScrollOrFling ? false : LazyHorizontalScrollView.this.onSingleTapConfirmed( e );
				}

				@Override
				public boolean onDoubleTap( final MotionEvent e ) {
					// A double tap is handled the same way as a single tap.
					return this.mRejectedScrollOrFling ? false : LazyHorizontalScrollView.this.onSingleTapConfirmed( e );
				}

			} );
		}

		this.mDataObserver = new LazyHorizontalScrollViewListAdapter.LazyDataSetObserver() {

			@Override
			public void onChanged() {
				// While a fling runs the change is only recorded, and onLayout replays it once the
				// fling ends.
				if( LazyHorizontalScrollView.this.mScrolling ) {
					LazyHorizontalScrollView.this.mChangedDataOnScrollStopped = true;
				} else {
					final int numberOfPlaceHoldersToFill = LazyHorizontalScrollView.this.mAdapter.getNumberOfPlaceHoldersToFill();
					// Decides how many placeholder positions may follow the real items: with 10
					// wanted and 4 loaded, positions up to 9 are reachable; with 12 loaded and
					// more to come, one trailing placeholder; with no more data, none.
					if( LazyHorizontalScrollView.this.mAdapter.getCount() >= numberOfPlaceHoldersToFill ) {
						// Number of actual items reached or exceeded our desired view count
						if( LazyHorizontalScrollView.this.mAdapter.hasMoreData() ) {
							LazyHorizontalScrollView.this.mMaxPlaceHolderViewCount = numberOfPlaceHoldersToFill > 0 ? 1 : 0;
						} else {
							LazyHorizontalScrollView.this.mMaxPlaceHolderViewCount = 0;
						}
					} else {
						// We don't have desired amount of items yet
						LazyHorizontalScrollView.this.mMaxPlaceHolderViewCount = numberOfPlaceHoldersToFill;
					}
					// mDataChanged makes the next layout rebuild every child at the current scroll
					// offset.
					LazyHorizontalScrollView.this.mDataChanged = true;
					LazyHorizontalScrollView.this.invalidate();
					LazyHorizontalScrollView.this.requestLayout();
				}
			}

			@Override
			public void onInvalidated() {
				if( LazyHorizontalScrollView.this.mScrolling ) {
					LazyHorizontalScrollView.this.mInvalidateDataOnScrollStopped = true;
				} else {
					final int numberOfPlaceHoldersToFill = LazyHorizontalScrollView.this.mAdapter.getNumberOfPlaceHoldersToFill();
					if( LazyHorizontalScrollView.this.mAdapter.getCount() >= numberOfPlaceHoldersToFill ) {
						// Number of actual items reached or exceeded our desired view count
						if( LazyHorizontalScrollView.this.mAdapter.hasMoreData() ) {
							LazyHorizontalScrollView.this.mMaxPlaceHolderViewCount = numberOfPlaceHoldersToFill > 0 ? 1 : 0;
						} else {
							LazyHorizontalScrollView.this.mMaxPlaceHolderViewCount = 0;
						}
					} else {
						// We don't have desired amount of items yet
						LazyHorizontalScrollView.this.mMaxPlaceHolderViewCount = numberOfPlaceHoldersToFill;
					}
					// Unlike onChanged, resetAll also zeroes the offset and empties the recycle
					// bin, so the strip restarts at position 0.
					LazyHorizontalScrollView.this.resetAll();
					LazyHorizontalScrollView.this.invalidate();
					LazyHorizontalScrollView.this.mDataChanged = true;
					LazyHorizontalScrollView.this.requestLayout();
				}
			}

		};
	}

	/**
	 * Selection is not supported; these three methods throw IllegalAccessError.
	 */
	@Override
	public final void setSelection( final int position ) {
		throw new IllegalAccessError( "Not supported!" );
	}

	@Override
	public final View getSelectedView() {
		throw new IllegalAccessError( "Not supported!" );
	}

	@Override
	public final void setOnItemSelectedListener( final OnItemSelectedListener listener ) {
		throw new IllegalAccessError( "Not supported!" );
	}

	@Override
	public final void setAdapter( final LazyHorizontalScrollViewListAdapter adapter ) {
		// The observer is moved from the old adapter to the new one, and all children and scroll
		// state are cleared for it.
		if( this.mAdapter != null )
			this.mAdapter.unregisterDataSetObserver( this.mDataObserver );
		this.mAdapter = adapter;
		this.mAdapter.registerDataSetObserver( this.mDataObserver );
		this.resetAll();
	}

	@Override
	public final LazyHorizontalScrollViewListAdapter getAdapter() {
		return this.mAdapter;
	}

	@Override
	public final void removeAllViewsInLayout() {
		// Each removal override tells the adapter about the leaving children first, while they are
		// still attached and getChildAt still finds them.
		this.mAdapter.onAllViewsRemoved();
		super.removeAllViewsInLayout();
	}

	@Override
	public final void removeViewInLayout( final View view ) {
		this.mAdapter.onViewRemoved( view );
		super.removeViewInLayout( view );
	}

	@Override
	public final void removeViewsInLayout( int start, int count ) {
		for( int index = 0; index < count; index++ )
			this.mAdapter.onViewRemoved( this.getChildAt( start + index ) );
		super.removeViewsInLayout( start, count );
	}

	@SuppressLint( "DrawAllocation" )
	@Override
	protected final void onLayout( final boolean changed, final int left, final int top, final int right, final int bottom ) {
		// A size change restarts at offset 0 with a rebuilt child list and an empty recycle bin,
		// so no view measured for the old size is reused.
		if( changed ) {
			super.onLayout( changed, left, top, right, bottom );
			this.mDataChanged = true;
			this.mScroller.forceFinished( true );
			this.mRecycleBin.clear();
			this.mCurrentX = 0;
			this.mPlaceHolderViewCount = 0;
		}

		if( this.mAdapter == null )
			return;

		int dx;
		// Captured before resetValues zeroes mCurrentX, so a rebuild after a data change returns
		// to the same offset: the rebuild starts at 0 and dx becomes minus the old offset.
		final int oldCurrentX = this.mCurrentX;

		if( this.mDataChanged ) {
			this.resetValues();
			this.removeAllViewsInLayout();

			this.mNextX = oldCurrentX;
			this.mDataChanged = false;
		}

		// While a fling runs, the Scroller supplies this frame's offset, replacing any drag
		// offset.
		if( this.mScroller.computeScrollOffset() )
			this.mNextX = this.mScroller.getCurrX();

		// Clamping at either edge also ends the fling.
		if( this.mNextX < 0 ) {
			this.mNextX = 0;
			this.mScroller.forceFinished( true );
		}
		if( this.mNextX > this.mMaxX ) {
			this.mNextX = this.mMaxX;
			this.mScroller.forceFinished( true );
		}

		// Drop children that are no longer visible
		dx = this.mCurrentX - this.mNextX;
		// dx is the shift this pass applies: moving from offset 100 to 130 gives dx = -30, moving
		// every child 30 px left. Children wholly outside after the shift are removed first, so
		// their views can serve the new ones.
		this.removeAndOfferInvisibleChildrenToRecycleBin( dx );

		if( changed ) {
			// getNumberOfPlaceHolders measures the views it counts, then returns them to the
			// recycle bin.
			final int numberOfPlaceHoldersPerPage = this.getNumberOfPlaceHolders( dx );
			// Measuring borrows views from the recycle bin and returns them, leaving the children
			// unchanged. An adapter value of -1 means none set yet, so the page count is used and
			// stored on the adapter, which keeps it only while dynamic loading is on.
			final int proposedNumberOfPlaceHoldersToFill = this.mAdapter.getNumberOfPlaceHoldersToFill();
			if( proposedNumberOfPlaceHoldersToFill != -1 )
				this.mPlaceHolderViewCount = proposedNumberOfPlaceHoldersToFill;
			else {
				this.mPlaceHolderViewCount = numberOfPlaceHoldersPerPage;
				this.mAdapter.setNumberOfPlaceHoldersToFill( this.mPlaceHolderViewCount );
			}
			this.mAdapter.setNumberOfPlaceHoldersPerPage( numberOfPlaceHoldersPerPage );
		}
		this.addMeasureAndLayoutChildren( dx );

		// Check boundaries
		if( this.mNextX > this.mMaxX ) {
			// Checked again because adding the last item may just have lowered mMaxX below the
			// offset.
			this.mNextX = this.mMaxX;
			this.mScroller.forceFinished( true );
		}

		// Update our values
		this.mCurrentX = this.mNextX;

		// Check if scrolling
		if( !this.mScroller.isFinished() ) {
			// Only Scroller-driven motion sets mScrolling, so drags reach the listener through
			// onDragChanged and onDrag, never onScrollStarted.
			if( !this.mScrolling ) {
				if( this.mMotionListener != null )
					this.mMotionListener.onScrollStarted();
				this.mScrolling = true;
			}
			// The call to approximate another scroll frame
			this.post( new Runnable() {

				@Override
				public void run() {
					// Each fling frame posts another layout pass; this is how the animation
					// advances until the Scroller finishes.
					LazyHorizontalScrollView.this.requestLayout();
				}

			} );
		}
		// Scrolling has just finished
		else if( this.mScrolling ) {
			if( this.mMotionListener != null )
				this.mMotionListener.onScrollFinished( this.mScrollLeft, this.mScrollRight );
			this.mScrolling = false;
		}
		// We just started and we need to request current data sets
		else if( this.mFirstDataChange && this.getChildCount() > 0 ) {
			// The initial range has mScrollLeft at -1, hence the clamp; the posted onChanged
			// recomputes the placeholder limits from the values set during this layout.
			// mFirstDataChange is cleared even without a listener.
			if( this.mMotionListener != null ) {
				this.mMotionListener.onScrollFinished( Math.max( this.mScrollLeft, 0 ), Math.max( this.mScrollRight, 0 ) );
				this.post( new Runnable() {

					@Override
					public void run() {
						LazyHorizontalScrollView.this.mDataObserver.onChanged();
					}

				} );
			}
			this.mFirstDataChange = false;
		}
		// We've performed a scroll
		else if( this.mPreviousScrollLeft != this.mScrollLeft || this.mPreviousScrollRight != this.mScrollRight ) {
			if( this.mMotionListener != null )
				this.mMotionListener.onDragChanged( this.mScrollLeft, this.mScrollRight );
			this.mPreviousScrollLeft = this.mScrollLeft;
			this.mPreviousScrollRight = this.mScrollRight;
		}

		// Reports every pass that moved the content, including fling frames and the rebuild after
		// a data change.
		if( dx != 0 )
			if( this.mMotionListener != null )
				this.mMotionListener.onDrag( this.mScrollLeft, this.mScrollRight );

		// Check if there are some saved changes to be applied
		if( !this.mScrolling ) {
			// Deferred notifications run in a later message, not inside this layout pass; when
			// both are pending, the change is replayed now and the invalidation on a later pass.
			if( this.mChangedDataOnScrollStopped ) {
				this.post( new Runnable() {

					@Override
					public void run() {
						LazyHorizontalScrollView.this.mDataObserver.onChanged();
					}

				} );
				this.mChangedDataOnScrollStopped = false;
			} else if( this.mInvalidateDataOnScrollStopped ) {
				this.post( new Runnable() {

					@Override
					public void run() {
						LazyHorizontalScrollView.this.mDataObserver.onInvalidated();
					}

				} );
				this.mInvalidateDataOnScrollStopped = false;
			}
		}
	}

	@Override
	public final boolean onInterceptTouchEvent( final MotionEvent event ) {
		return this.mScrolling ? true : super.onInterceptTouchEvent( event );
	}

	@Override
	public final boolean dispatchTouchEvent( final MotionEvent event ) {
		// Every event goes to the gesture detector and none to super, so children never receive
		// touches directly; item clicks come from the hit test in onSingleTapConfirmed.
		final boolean consumed = this.mGestureDetector.onTouchEvent( event );

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Lifting the finger or cancelling gives the parent back the right to intercept.
		if( action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP )
			this.requestDisallowInterceptTouchEvent( false );

		return consumed;
	}

	public final void setOnScrollListener( final MotionListener listener ) {
		this.mMotionListener = listener;
	}

	/**
	 * Positions restart before item 0 and mMaxX is unbounded again until the last item is laid
	 * out; children and the recycle bin are left as they are.
	 */
	private final void resetValues() {
		this.mScrollLeft = -1;
		this.mScrollRight = 0;
		this.mDisplayOffset = 0;
		this.mCurrentX = 0;
		this.mNextX = 0;
		this.mMaxX = Integer.MAX_VALUE;
	}

	private final void resetAll() {
		this.resetValues();
		this.removeAllViewsInLayout();
		this.mRecycleBin.clear();
		this.requestLayout();
	}

	/**
	 * Counts how many items, starting at mScrollRight, fit into the view's width by adding and
	 * measuring them, then queues those views in the recycle bin and removes them; a local
	 * position copy leaves mScrollRight unchanged. With a width of 600 and items 250 wide the
	 * result is 3.
	 */
	private int getNumberOfPlaceHolders( final int dx ) {
		int rightEdge = 0;
		int scrollRight = this.mScrollRight, number = 0;
		View child = null;
		while( rightEdge + dx < this.getWidth() ) {
			child = this.mAdapter.getView( scrollRight, this.mRecycleBin.poll(), this );
			this.addAndMeasureChild( child, -1, scrollRight );
			rightEdge += child.getMeasuredWidth();
			++number;
			++scrollRight;
		}
		for( int index = this.getChildCount() - number; index < this.getChildCount(); index++ )
			this.mRecycleBin.offer( this.getChildAt( index ) );
		this.removeViewsInLayout( this.getChildCount() - number, number );
		return number;
	}

	private void addMeasureAndLayoutChildren( final int dx ) {
		// Check width of existing children and add another one to the right if necessary
		View rightMostChild = this.getChildAt( this.getChildCount() - 1 );
		// Obtain the right edge of all our items and call to place all view items
		int scrollRight = rightMostChild != null ? rightMostChild.getRight() : 0;
		// Child edges come from the previous layout, so each fill loop adds dx to test the shifted
		// position; the right side is filled before the left.
		this.addAndMeasureChildrenAtRight( scrollRight, dx );

		// Check width of existing children and add another one to the left if necessary
		View leftMostChild = this.getChildAt( 0 );
		// Obtain the left edge of all our items and call to place all view items
		int scrollLeft = leftMostChild != null ? leftMostChild.getLeft() : 0;
		this.addAndMeasureChildrenAtLeft( scrollLeft, dx );

		// Check children count
		final int childCount = this.getChildCount();
		if( childCount > 0 ) {
			// Lay out children side by side starting at the display offset
			this.mDisplayOffset += dx;
			int left = this.mDisplayOffset;
			for( int index = 0; index < childCount; index++ ) {
				final View child = this.getChildAt( index );

				int childWidth = child.getMeasuredWidth();

				child.layout( left, 0, left + childWidth, child.getMeasuredHeight() );

				left += childWidth;
			}
		}
	}

	private final void addAndMeasureChildrenAtRight( int rightEdge, final int dx ) {
		int reachableItemsLimit = 0;
		// Positions up to reachableItemsLimit - 1 may be requested; with placeholders allowed this
		// is the placeholder count while fewer items are loaded, or the item count plus the
		// placeholders, so 12 items and one placeholder give positions 0..12.
		if( this.mMaxPlaceHolderViewCount > 0 )
			if( this.mAdapter.getCount() < this.mMaxPlaceHolderViewCount )
				reachableItemsLimit = this.mMaxPlaceHolderViewCount;
			else
				reachableItemsLimit = this.mAdapter.getCount() + this.mMaxPlaceHolderViewCount;
		else
			reachableItemsLimit = this.mAdapter.getCount();

		View child = null;
		// mMaxX is set when the last reachable position is added: mCurrentX is still the old
		// offset and rightEdge is in old coordinates, so at offset 200 with the content ending at
		// 900 in a 600 px view, mMaxX becomes 500.
		while( rightEdge + dx < this.getWidth() && this.mScrollRight < reachableItemsLimit ) {
			child = this.mAdapter.getView( this.mScrollRight, this.mRecycleBin.poll(), this );
			this.addAndMeasureChild( child, -1, this.mScrollRight );
			rightEdge += child.getMeasuredWidth();
			// Check if this is last
			if( this.mScrollRight == reachableItemsLimit - 1 )
				this.mMaxX = this.mCurrentX + rightEdge - this.getWidth();
			++this.mScrollRight;
		}
		// Content narrower than the view gives a negative value; clamping keeps the strip at
		// offset 0.
		if( this.mMaxX < 0 )
			this.mMaxX = 0;
	}

	private final void addAndMeasureChildrenAtLeft( int leftEdge, final int dx ) {
		View child = null;
		// Prepends earlier positions at child index 0 until the left edge is covered or position 0
		// is shown, moving mDisplayOffset left by each width so the existing children keep their
		// place.
		while( leftEdge + dx > 0 && this.mScrollLeft >= 0 ) {
			child = this.mAdapter.getView( this.mScrollLeft, this.mRecycleBin.poll(), this );
			this.addAndMeasureChild( child, 0, this.mScrollLeft );
			leftEdge -= child.getMeasuredWidth();
			--this.mScrollLeft;
			this.mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private final void addAndMeasureChild( final View child, final int viewIndex, final int adapterIndex ) {
		LayoutParams params = child.getLayoutParams();
		// Views without layout params fill the view; measuring with AT_MOST lets each child choose
		// its width up to the view's size.
		if( params == null )
			params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );

		// Passing true skips a layout request, since this runs inside onLayout.
		this.addViewInLayout( child, viewIndex, params, true );

		child.measure( MeasureSpec.makeMeasureSpec( this.getWidth(), MeasureSpec.AT_MOST ), MeasureSpec.makeMeasureSpec( this.getHeight(), MeasureSpec.AT_MOST ) );
	}

	private final void removeAndOfferInvisibleChildrenToRecycleBin( final int dx ) {
		View viewToRecycle = this.getChildAt( 0 );
		// A child leaving on the left moves mDisplayOffset right by its width, so the new first
		// child starts where that child sat, and mScrollLeft advances.
		while( viewToRecycle != null && viewToRecycle.getRight() + dx <= 0 ) {
			this.mDisplayOffset += viewToRecycle.getMeasuredWidth();
			this.mRecycleBin.offer( viewToRecycle );
			this.removeViewInLayout( viewToRecycle );
			++this.mScrollLeft;
			viewToRecycle = this.getChildAt( 0 );
		}

		viewToRecycle = this.getChildAt( this.getChildCount() - 1 );
		// Children starting at or past the right edge after the shift are dropped, and
		// mScrollRight steps back for each.
		while( viewToRecycle != null && viewToRecycle.getLeft() + dx >= this.getWidth() ) {
			this.mRecycleBin.offer( viewToRecycle );
			this.removeViewInLayout( viewToRecycle );
			--this.mScrollRight;
			viewToRecycle = this.getChildAt( this.getChildCount() - 1 );
		}
	}

	/**
	 * Hit-tests children at their current positions; child index i shows adapter position
	 * mScrollLeft + 1 + i, so with mScrollLeft = 4 a tap on the second child reports position 6. A
	 * hit returns true even without a listener or when the child is disabled.
	 */
	private final boolean onSingleTapConfirmed( final MotionEvent event ) {
		for( int index = 0; index < this.getChildCount(); index++ ) {
			final View child = this.getChildAt( index );
			this.mTapHitRect.set( child.getLeft(), child.getTop(), child.getRight(), child.getBottom() );
			if( this.mTapHitRect.contains( (int)event.getX(), (int)event.getY() ) ) {
				final OnItemClickListener listener = this.getOnItemClickListener();
				if( listener != null && child.isEnabled() )
					listener.onItemClick( this, child, this.mScrollLeft + 1 + index, this.mAdapter.getItemId( this.mScrollLeft + 1 + index ) );
				return true;
			}
		}
		return false;
	}

}
