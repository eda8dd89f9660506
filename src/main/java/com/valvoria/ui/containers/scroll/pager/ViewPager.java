package com.valvoria.ui.containers.scroll.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support library's ViewPager whose touches can be offered to a listener first, so a view
 * behind the pager (a list) can take the gestures made on it.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	/**
	 * Gets the pager's touches before the pager itself. A touch the listener takes (returns true
	 * for) is not used for paging.
	 */
	public interface TouchListener {

		boolean onTouchEvent(MotionEvent ev);

		boolean onInterceptTouchEvent(MotionEvent ev);
	}

	private TouchListener mTouchListener = null;

	public ViewPager(final Context context) {
		super(context);
	}

	public ViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchListener(final TouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (mTouchListener != null && mTouchListener.onInterceptTouchEvent(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (mTouchListener != null && mTouchListener.onTouchEvent(ev))
			return true;
		return super.onTouchEvent(ev);
	}
}
