package com.valvoria.common.external.ui.widgets.list.editable;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one list row for DragSortListView. While a row is dragged, the wrapper of the dragged row
 * hides it (collapsed to no height once the float has left its place) and the wrapper next to the
 * drop place opens a gap the size of the float.
 */
public class DragSortItemView extends ViewGroup {

    private int mGapAbove = 0;
    private int mGapBelow = 0;
    private boolean mHidden = false;
    private boolean mCollapsed = false;

    public DragSortItemView(Context context) {
        super(context);
    }

    /**
     * Sets the space above and below the row; a hidden row keeps its place but is not drawn, a
     * collapsed one takes no height at all.
     */
    final void setDragState(int a_above, int a_below, boolean a_hidden, boolean a_collapsed) {
        if (a_hidden != mHidden) {
            mHidden = a_hidden;
            invalidate();
        }
        if (a_above != mGapAbove || a_below != mGapBelow || a_collapsed != mCollapsed) {
            mGapAbove = a_above;
            mGapBelow = a_below;
            mCollapsed = a_collapsed;
            requestLayout();
        }
    }

    /**
     * The row's middle in the list's coordinates.
     */
    final int getContentMiddle() {
        final View child = getChildAt(0);
        return getTop() + mGapAbove + (child != null ? child.getMeasuredHeight() / 2 : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mHidden) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View child = getChildAt(0);
        int height = 0;
        if (child != null && child.getVisibility() != GONE) {
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mCollapsed ? 0 : height + mGapAbove + mGapBelow);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE) {
            child.layout(0, mGapAbove, child.getMeasuredWidth(), mGapAbove + child.getMeasuredHeight());
        }
    }
}
