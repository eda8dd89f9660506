package com.valvoria.ui.containers.scroll.horizontal.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A horizontal flow of the adapter's views, one view filling the flow at a time. A drag moves the
 * flow with the finger; on release it settles on the next or previous view when flung fast enough,
 * else on the view covering most of the flow. next() and previous() move one view with an
 * animation. Besides the current view, the flow keeps one loaded view on each side; views leaving
 * that window are recycled as getView's convertView.
 * <p>
 * Positions: without circular flow, the flow runs from 0 to getCount() - 1 and next() at the last
 * view (previous() at the first) does nothing. With circular flow and more than one item, the
 * position after the last is 0 and the one before 0 is the last, so next() and previous() always
 * move; with two items the views on both sides show the same item.
 * <p>
 * The ViewSwitchListener hears of every switch (after the move has ended) and of setSelection;
 * a data change keeps the position (the last one if the data got shorter) without a report. The
 * TouchStateListener hears 1 when a drag starts and 0 when it is released.
 */
public class ViewFlow extends android.widget.AdapterView<Adapter> {

	public interface ViewSwitchListener {

		/**
		 * @param view - the view now shown
		 * @param position - its position in the adapter
		 */
		void onSwitched(View view, int position);
	}

	public interface TouchStateListener {

		/**
		 * @param touchState - 1 when the finger starts dragging the flow, 0 when it lets go
		 */
		void onTouchStateChanged(int touchState);
	}

	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Loaded views on each side of the current one.
	 */
	private static final int SIDE_BUFFER = 1;

	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private final LinkedList<View> mRecycledViews = new LinkedList<View>();
	private final Scroller mScroller;
	private final int mTouchSlop, mMaximumVelocity;
	private VelocityTracker mVelocityTracker = null;

	private Adapter mAdapter = null;
	private DataSetObserver mDataSetObserver = null;
	private ViewSwitchListener mViewSwitchListener = null;
	private TouchStateListener mTouchStateListener = null;
	private boolean mCircularFlowEnabled = false;

	/**
	 * mCurrentScreen is the current view's index among the loaded views (= children).
	 */
	private int mCurrentAdapterIndex = 0, mCurrentScreen = 0;
	/**
	 * The child the running move ends on, or INVALID_SCREEN; mLastScrollDirection is its offset
	 * from the current one.
	 */
	private int mNextScreen = INVALID_SCREEN, mLastScrollDirection = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX = 0;

	public ViewFlow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(final Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Sets the adapter and shows the view at initialPosition (reported to the ViewSwitchListener)
	 * if the adapter has items.
	 */
	public void setAdapter(final Adapter adapter, final int initialPosition) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = adapter;
		recycleViews();
		mRecycledViews.clear();
		if (mAdapter != null) {
			if (mDataSetObserver == null) {
				mDataSetObserver = new DataSetObserver() {

					@Override
					public void onChanged() {
						mScroller.forceFinished(true);
						mNextScreen = INVALID_SCREEN;
						recycleViews();
						final int count = mAdapter.getCount();
						mCurrentAdapterIndex = (count == 0) ? 0 : Math.min(mCurrentAdapterIndex, count - 1);
						if (count > 0)
							loadViews();
					}
				};
			}
			mAdapter.registerDataSetObserver(mDataSetObserver);
			if (mAdapter.getCount() > 0)
				setSelection(initialPosition);
		}
	}

	@Override
	public View getSelectedView() {
		return (mCurrentScreen < mLoadedViews.size()) ? mLoadedViews.get(mCurrentScreen) : null;
	}

	/**
	 * Shows the view at position at once and reports it to the ViewSwitchListener. Out of range it
	 * is clamped, or taken modulo the count with circular flow.
	 */
	@Override
	public void setSelection(final int position) {
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		if (mAdapter == null)
			return;
		recycleViews();
		final int count = mAdapter.getCount();
		if (count == 0)
			return;
		mCurrentAdapterIndex = isCircular() ? wrap(position) : Math.max(0, Math.min(position, count - 1));
		loadViews();
		if (mViewSwitchListener != null)
			mViewSwitchListener.onSwitched(mLoadedViews.get(mCurrentScreen), mCurrentAdapterIndex);
	}

	/**
	 * Moves to the next view with an animation.
	 */
	public void next() {
		finishSwitch();
		snapToScreen(mCurrentScreen + 1);
	}

	/**
	 * Moves to the previous view with an animation.
	 */
	public void previous() {
		finishSwitch();
		snapToScreen(mCurrentScreen - 1);
	}

	public void setCircularFlowEnabled(final boolean enabled) {
		mCircularFlowEnabled = enabled;
		// The views on the sides depend on it.
		if (!mLoadedViews.isEmpty()) {
			finishSwitch();
			recycleViews();
			loadViews();
		}
	}

	public boolean isCircularFlowEnabled() {
		return mCircularFlowEnabled;
	}

	public void setOnViewSwitchListener(final ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	public void setTouchStateListener(final TouchStateListener listener) {
		mTouchStateListener = listener;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		layoutChildren(right - left, bottom - top);
		// At rest the current view fills the flow.
		if (mScroller.isFinished() && mNextScreen == INVALID_SCREEN && mTouchState == TOUCH_STATE_REST)
			scrollTo(mCurrentScreen * (right - left), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else {
			finishSwitch();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (getChildCount() == 0)
			return false;
		trackTouch(ev);
		// Once the finger drags the flow, the children get no more of the gesture.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (getChildCount() == 0)
			return false;
		trackTouch(ev);
		return true;
	}

	private void trackTouch(final MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		final float x = ev.getX();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			// A touch during a move ends the move first.
			finishSwitch();
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.addMovement(ev);
			if (mTouchState == TOUCH_STATE_REST) {
				if (Math.abs(x - mLastMotionX) > mTouchSlop) {
					mLastMotionX = x;
					setTouchState(TOUCH_STATE_SCROLLING);
				}
			} else {
				// The flow follows the finger, no further than its first and last loaded views.
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				final int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
				final int scrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
				scrollTo(scrollX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				final int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0)
					snapToScreen(mCurrentScreen - 1);
				else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1)
					snapToScreen(mCurrentScreen + 1);
				else
					snapToDestination();
			}
			setTouchState(TOUCH_STATE_REST);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;

		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING)
				snapToDestination();
			setTouchState(TOUCH_STATE_REST);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;

		default:
			break;
		}
	}

	private void setTouchState(final int touchState) {
		if (mTouchState != touchState) {
			mTouchState = touchState;
			if (mTouchStateListener != null)
				mTouchStateListener.onTouchStateChanged(touchState);
		}
	}

	private boolean isCircular() {
		return mCircularFlowEnabled && mAdapter != null && mAdapter.getCount() > 1;
	}

	private int wrap(final int position) {
		final int count = mAdapter.getCount();
		return ((position % count) + count) % count;
	}

	private void snapToDestination() {
		final int width = getWidth();
		snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : mCurrentScreen);
	}

	private void snapToScreen(int whichScreen) {
		if (getChildCount() == 0)
			return;
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mLastScrollDirection = whichScreen - mCurrentScreen;
		mNextScreen = whichScreen;
		final int delta = whichScreen * getWidth() - getScrollX();
		if (delta == 0) {
			// Nothing to animate (e.g. not laid out yet): the switch happens now.
			finishSwitch();
			return;
		}
		mScroller.startScroll(getScrollX(), 0, delta, 0);
		invalidate();
	}

	/**
	 * Ends the running move, if any, and makes its switch.
	 */
	private void finishSwitch() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			scrollTo(mScroller.getCurrX(), 0);
		}
		if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(mLastScrollDirection);
		}
	}

	/**
	 * Moves the window of loaded views one position in the direction of the switch and reports it.
	 */
	private void postViewSwitched(final int direction) {
		if (direction == 0 || mAdapter == null || mAdapter.getCount() == 0)
			return;
		final int count = mAdapter.getCount();
		final boolean circular = isCircular();

		if (direction > 0) {
			mCurrentAdapterIndex = circular ? wrap(mCurrentAdapterIndex + 1) : mCurrentAdapterIndex + 1;
			if (mCurrentScreen > SIDE_BUFFER) {
				recycleView(mLoadedViews.removeFirst());
				mCurrentScreen--;
			}
			final int newPosition = mCurrentAdapterIndex + SIDE_BUFFER;
			if (circular || newPosition < count)
				mLoadedViews.addLast(makeAndAddView(circular ? wrap(newPosition) : newPosition, true));
		} else {
			mCurrentAdapterIndex = circular ? wrap(mCurrentAdapterIndex - 1) : mCurrentAdapterIndex - 1;
			if (mLoadedViews.size() - 1 - mCurrentScreen > SIDE_BUFFER)
				recycleView(mLoadedViews.removeLast());
			final int newPosition = mCurrentAdapterIndex - SIDE_BUFFER;
			if (circular || newPosition >= 0) {
				mLoadedViews.addFirst(makeAndAddView(circular ? wrap(newPosition) : newPosition, false));
				mCurrentScreen++;
			}
		}

		layoutChildren(getWidth(), getHeight());
		scrollTo(mCurrentScreen * getWidth(), 0);
		if (mViewSwitchListener != null)
			mViewSwitchListener.onSwitched(mLoadedViews.get(mCurrentScreen), mCurrentAdapterIndex);
	}

	/**
	 * Loads the current view and the ones beside it.
	 */
	private void loadViews() {
		final int count = mAdapter.getCount();
		final boolean circular = isCircular();
		mLoadedViews.addLast(makeAndAddView(mCurrentAdapterIndex, true));
		mCurrentScreen = 0;
		for (int offset = 1; offset <= SIDE_BUFFER; offset++) {
			final int leftPosition = mCurrentAdapterIndex - offset, rightPosition = mCurrentAdapterIndex + offset;
			if (circular || leftPosition >= 0) {
				mLoadedViews.addFirst(makeAndAddView(circular ? wrap(leftPosition) : leftPosition, false));
				mCurrentScreen++;
			}
			if (circular || rightPosition < count)
				mLoadedViews.addLast(makeAndAddView(circular ? wrap(rightPosition) : rightPosition, true));
		}
		layoutChildren(getWidth(), getHeight());
		scrollTo(mCurrentScreen * getWidth(), 0);
		requestLayout();
	}

	private View makeAndAddView(final int position, final boolean addToEnd) {
		final View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
		final View view = mAdapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addViewInLayout(view, addToEnd ? -1 : 0, params, true);
		return view;
	}

	private void recycleViews() {
		while (!mLoadedViews.isEmpty())
			recycleView(mLoadedViews.removeFirst());
		mCurrentScreen = 0;
		requestLayout();
		invalidate();
	}

	private void recycleView(final View view) {
		if (view == null)
			return;
		mRecycledViews.addFirst(view);
		removeViewInLayout(view);
	}

	/**
	 * Each child is as large as the flow, side by side.
	 */
	private void layoutChildren(final int width, final int height) {
		int childLeft = 0;
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				child.layout(childLeft, 0, childLeft + width, height);
				childLeft += width;
			}
		}
	}
}
