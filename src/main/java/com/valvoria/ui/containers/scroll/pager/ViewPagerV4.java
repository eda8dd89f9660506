/*
 * Extends the pager with a swipe switch. When the switch is off, the pager neither intercepts nor
 * handles touches, so swipe paging stops while programmatic page changes still work. It also
 * swallows an IllegalArgumentException raised during window detach.
 */
package com.valvoria.ui.containers.scroll.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ViewPagerV4 extends ViewPager {
    /**
     * Defaults to true, so a new pager swipes until setSwipeEnabled(false) is called.
     */
    private boolean		mSwipeEnabled    =  true;
    private GestureDetector mGestureDetector = null;

    public ViewPagerV4(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only mostly horizontal scrolls are reported as handled
                return !(Math.abs(distanceY) >= Math.abs(distanceX));
            }
        });
    }

    public ViewPagerV4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it goes back to the parent views.
        return mSwipeEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here never takes the gesture away from child views.
        return mSwipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setSwipeEnabled(boolean enable) {
        this.mSwipeEnabled = enable;
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    /**
     * Ignores an IllegalArgumentException thrown while detaching from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException ignore) {}
    }
}
