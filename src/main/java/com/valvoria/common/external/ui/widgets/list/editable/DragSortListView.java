package com.valvoria.common.external.ui.widgets.list.editable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.containers.scroll.PullToFilterListView;

import pt.sapo.mobile.android.musicbox.R;

/**
 * A PullToFilterListView whose rows can be dragged by their drag handle
 * (R.id.list_view_drag_handle_view_id) to a new place, while dragging is enabled.
 * <p>
 * Every row is wrapped in a DragSortItemView. A touch down on a shown handle makes the
 * FloatViewManager create the float view, which then follows the finger; the dragged row is
 * hidden and a gap opens where it would land. On release the DropListener gets
 * {@code drop(from, to)}: both are adapter positions (list headers excluded), {@code from} the
 * dragged row's and {@code to} the position the row has once it is removed from {@code from} and
 * inserted there. For example, dragging row 1 of [a, b, c, d] below d gives drop(1, 3), and
 * dragging row 3 above a gives drop(3, 0). A release in place calls no drop.
 * <p>
 * The range the FloatListener returns on float start ([0] the row above the first place, [1]
 * the row two below the last place, -1 for no bound) limits the places a row can be dropped at.
 * <p>
 * A float listener that is also a DropListener becomes the drop listener too.
 *
 * @param <D> the type of music object shown by the adapters
 */
public class DragSortListView<D extends MusicObject> extends PullToFilterListView<D> {

    /**
     * Makes the view that floats under the finger while a row is dragged.
     */
    public interface FloatViewManager {
        /**
         * @param position the adapter position of the dragged row
         * @return the float view, or null to not drag
         */
        public View onCreateFloatView(int position);

        /**
         * Called on every move with the float's top-left point and the touch point, in the list's
         * coordinates.
         */
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        public void onDestroyFloatView(View floatView);
    }

    /**
     * Told where a dragged row was dropped.
     */
    public interface DropListener {
        /**
         * @param from the adapter position the row was dragged from
         * @param to the adapter position the row takes once moved
         */
        public void drop(int from, int to);
    }

    /** Height share of the list, at each edge, in which a drag scrolls the list. */
    private static final float DRAG_SCROLL_REGION = 1F / 6F;

    /** Delay between two drag scroll steps, in milliseconds. */
    private static final int DRAG_SCROLL_INTERVAL = 30;

    /** Largest scroll step, in pixels, at the very edge. */
    private static final int DRAG_SCROLL_MAX_STEP = 40;

    private boolean mDragEnabled = true;
    private SimpleFloatViewManager mFloatViewManager;
    private DropListener mDropListener;
    private ListAdapter mInputAdapter;

    private View mFloatView;
    private int[] mFloatBarriers;
    private boolean mDragging = false;
    private int mSrcPos;
    private int mFloatPos;
    private int mFloatLeft;
    private int mFloatTop;
    private int mFloatHeight;
    private int mTouchOffsetY;
    private int mLastX;
    private int mLastY;
    private final Rect mTempRect = new Rect();

    private final Runnable mDragScroller = new Runnable() {
        @Override
        public void run() {
            if (mDragging) {
                final int region = (int) (getHeight() * DRAG_SCROLL_REGION);
                int step = 0;
                if (mLastY < region && region > 0) {
                    step = -DRAG_SCROLL_MAX_STEP * (region - mLastY) / region;
                }
                else if (mLastY > getHeight() - region && region > 0) {
                    step = DRAG_SCROLL_MAX_STEP * (mLastY - getHeight() + region) / region;
                }
                if (step != 0) {
                    smoothScrollBy(step, DRAG_SCROLL_INTERVAL);
                    dragFloatTo(mLastX, mLastY);
                }
                postDelayed(this, DRAG_SCROLL_INTERVAL);
            }
        }
    };

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFloatViewManager = new SimpleFloatViewManager(this, R.id.list_view_drag_handle_view_id, null);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled && mDragging) {
            stopDrag(false);
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /**
     * Floats dragged rows as snapshots, telling the listener when a row starts and stops floating.
     */
    public void setFloatListener(SimpleFloatViewManager.FloatListener listener) {
        mFloatViewManager = new SimpleFloatViewManager(this, R.id.list_view_drag_handle_view_id, listener);
        if (listener instanceof DropListener) {
            setDropListener((DropListener) listener);
        }
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mDragging) {
            stopDrag(false);
        }
        mInputAdapter = adapter;
        super.setAdapter(adapter != null ? new AdapterWrapper(adapter) : null);
    }

    /**
     * Gives back the adapter that was set, not its wrapper.
     */
    @Override
    public ListAdapter getAdapter() {
        return mInputAdapter;
    }

    @Override
    public Object getItemAtPosition(int position) {
        position -= getHeaderViewsCount();
        return (mInputAdapter == null || position < 0) ? null : mInputAdapter.getItem(position);
    }

    @Override
    public long getItemIdAtPosition(int position) {
        position -= getHeaderViewsCount();
        return (mInputAdapter == null || position < 0) ? INVALID_ROW_ID : mInputAdapter.getItemId(position);
    }

    @Override
    public Object getSelectedItem() {
        return getItemAtPosition(getSelectedItemPosition());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mDragging) {
            return true;
        }
        if (mDragEnabled && event.getAction() == MotionEvent.ACTION_DOWN
                && startDrag((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragFloatTo((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                dragFloatTo((int) event.getX(), (int) event.getY());
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLeft, mFloatTop);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Starts a drag when (x, y) is on the shown drag handle of a row.
     */
    private boolean startDrag(int x, int y) {
        final int headers = getHeaderViewsCount();
        final int listPos = pointToPosition(x, y);
        if (mInputAdapter == null || listPos == INVALID_POSITION
                || listPos < headers || listPos - headers >= mInputAdapter.getCount()) {
            return false;
        }
        final View row = getChildAt(listPos - getFirstVisiblePosition());
        final View handle = row != null ? row.findViewById(R.id.list_view_drag_handle_view_id) : null;
        if (handle == null || !handle.isShown()) {
            return false;
        }
        mTempRect.set(0, 0, handle.getWidth(), handle.getHeight());
        offsetDescendantRectToMyCoords(handle, mTempRect);
        if (!mTempRect.contains(x, y)) {
            return false;
        }

        final int position = listPos - headers;
        final View floatView = mFloatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        mFloatView = floatView;
        mFloatBarriers = mFloatViewManager.mFloatBarriers;
        final ViewGroup.LayoutParams lp = floatView.getLayoutParams();
        final int width = lp != null && lp.width > 0 ? lp.width : row.getWidth();
        mFloatHeight = lp != null && lp.height > 0 ? lp.height : row.getHeight();
        floatView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mFloatHeight, MeasureSpec.EXACTLY));
        floatView.layout(0, 0, width, mFloatHeight);

        mSrcPos = position;
        mFloatPos = position;
        mFloatLeft = row.getLeft();
        mTouchOffsetY = y - row.getTop();
        mDragging = true;
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        dragFloatTo(x, y);
        updateRows();
        post(mDragScroller);
        return true;
    }

    /**
     * Moves the float under (x, y) and the gap to the place the float's middle is over.
     */
    private void dragFloatTo(int x, int y) {
        mLastX = x;
        mLastY = y;
        mFloatTop = Math.max(0, Math.min(y - mTouchOffsetY, getHeight() - mFloatHeight));

        final int place = getPlaceAt(mFloatTop + mFloatHeight / 2);
        if (place != mFloatPos) {
            mFloatPos = place;
            updateRows();
        }
        mFloatViewManager.onDragFloatView(mFloatView, new Point(mFloatLeft, mFloatTop), new Point(x, y));
        invalidate();
    }

    /**
     * The place the dragged row takes when dropped with its middle at y: the number of other rows
     * whose middle is above y, kept inside the float barriers.
     */
    private int getPlaceAt(int y) {
        final int headers = getHeaderViewsCount();
        final int count = mInputAdapter.getCount();
        final int first = getFirstVisiblePosition();
        int place = -1;
        int lastPlace = -1;
        for (int i = 0; i < getChildCount() && place < 0; i++) {
            final int position = first + i - headers;
            if (position < 0 || position == mSrcPos || !(getChildAt(i) instanceof DragSortItemView)) {
                continue;
            }
            if (position >= count) {
                break;
            }
            final int placeOfRow = position < mSrcPos ? position : position - 1;
            if (((DragSortItemView) getChildAt(i)).getContentMiddle() >= y) {
                place = placeOfRow;
            }
            else {
                lastPlace = placeOfRow + 1;
            }
        }
        if (place < 0) {
            place = lastPlace >= 0 ? lastPlace : mFloatPos;
        }

        int min = 0;
        int max = count - 1;
        if (mFloatBarriers != null && mFloatBarriers.length > 1) {
            if (mFloatBarriers[0] >= 0) {
                min = Math.max(min, mFloatBarriers[0] + 1);
            }
            if (mFloatBarriers[1] >= 0) {
                max = Math.min(max, mFloatBarriers[1] - 2);
            }
        }
        return Math.max(min, Math.min(max, place));
    }

    /**
     * Hides the dragged row and opens the gap at the float's place on the shown rows.
     */
    private void updateRows() {
        final int headers = getHeaderViewsCount();
        final int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DragSortItemView) {
                setRowState((DragSortItemView) getChildAt(i), first + i - headers);
            }
        }
    }

    private void setRowState(DragSortItemView itemView, int position) {
        if (!mDragging) {
            itemView.setDragState(0, 0, false, false);
        }
        else if (position == mSrcPos) {
            itemView.setDragState(0, 0, true, mFloatPos != mSrcPos);
        }
        else if (position == mFloatPos) {
            // Moving up, the row lands above the row now at its place; moving down, below it.
            itemView.setDragState(mFloatPos < mSrcPos ? mFloatHeight : 0, mFloatPos > mSrcPos ? mFloatHeight : 0, false, false);
        }
        else {
            itemView.setDragState(0, 0, false, false);
        }
    }

    private void stopDrag(boolean drop) {
        final int from = mSrcPos;
        final int to = mFloatPos;
        mDragging = false;
        removeCallbacks(mDragScroller);
        updateRows();
        if (mFloatView != null) {
            mFloatViewManager.onDestroyFloatView(mFloatView);
            mFloatView = null;
        }
        mFloatBarriers = null;
        invalidate();
        if (drop && from != to && mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    /**
     * Wraps every row of the set adapter in a DragSortItemView. HeaderViewListAdapter, with no
     * headers or footers, hands everything else (and the list's data set observer) to the adapter.
     */
    private class AdapterWrapper extends HeaderViewListAdapter {

        AdapterWrapper(ListAdapter adapter) {
            super(null, null, adapter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DragSortItemView itemView;
            final View oldChild;
            if (convertView instanceof DragSortItemView) {
                itemView = (DragSortItemView) convertView;
                oldChild = itemView.getChildAt(0);
            }
            else {
                itemView = new DragSortItemView(parent.getContext());
                itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                oldChild = null;
            }
            final View child = getWrappedAdapter().getView(position, oldChild, parent);
            if (child != oldChild) {
                if (oldChild != null) {
                    itemView.removeViewAt(0);
                }
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                itemView.addView(child);
            }
            setRowState(itemView, position);
            return itemView;
        }
    }
}
