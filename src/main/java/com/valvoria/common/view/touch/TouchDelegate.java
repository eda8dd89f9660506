/*
 * Extends the platform TouchDelegate so that one parent can route touches to several child views,
 * each with its own hit rectangle. Delegates fill fixed-size parallel arrays through the
 * constructor and add. On ACTION_DOWN the first delegate whose bounds contain the point becomes
 * the target, and later MOVE, UP and CANCEL events go only to that target until UP or CANCEL
 * clears it. Each forwarded event is moved to the centre of the delegate view, or outside the view
 * once the pointer leaves the slop-enlarged bounds.
 */
package com.valvoria.common.view.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchDelegate extends android.view.TouchDelegate {
	private final int[] slop;
	private final Rect[] bounds;
	private final Rect[] slopBounds;
	private final View[] delegateView;
	/**
	 * Slots 0..numberOfActiveDelegates-1 are filled; targetedDelegate is -1 when no delegate owns
	 * the gesture.
	 */
	private int numberOfActiveDelegates = 0;
	private int targetedDelegate = -1;
	private boolean enabled = true;
	
	public TouchDelegate(Rect bounds, View delegateView, int numberOfDelegates) {
		super(bounds, delegateView);
		this.slop = new int[numberOfDelegates];
		this.bounds = new Rect[numberOfDelegates];
		this.slopBounds = new Rect[numberOfDelegates];
		this.delegateView = new View[numberOfDelegates];
		
		// The first delegate takes slot 0, so numberOfDelegates must be at least 1 or this
		// delegate is dropped by the capacity check in add.
		add(bounds, delegateView);
		
    }
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		final float x = event.getX();
		final float y = event.getY();
		
		// Only ACTION_DOWN tries more than one delegate; other actions break after the first pass
		// because the private handler routes them by targetedDelegate, not by i.
		for(int i=0; i<numberOfActiveDelegates; ++i) {
			handled = onTouchEvent(event, i);
			if(handled || event.getAction() != MotionEvent.ACTION_DOWN) {
				break;
			}
			// The private handler rewrites the event location, so the original coordinates are
			// restored before the next delegate's bounds are tested.
			event.setLocation(x, y);
		}
		
		return handled;
	}
	
	public final TouchDelegate add(Rect bounds, View delegateView) {
		// Once all slots are filled, further delegates are ignored without error; returning this
		// allows chained add calls.
		if(numberOfActiveDelegates < this.delegateView.length) {
			slop[numberOfActiveDelegates] = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
			this.bounds[numberOfActiveDelegates] = bounds;
			slopBounds[numberOfActiveDelegates] = new Rect(bounds);
			// A negative inset grows the rectangle: bounds (0,0,100,100) with a slop of 16 become
			// (-16,-16,116,116), which tolerates small drift during MOVE and UP.
			slopBounds[numberOfActiveDelegates].inset(-slop[numberOfActiveDelegates], -slop[numberOfActiveDelegates]);
			this.delegateView[numberOfActiveDelegates] = delegateView;
			++numberOfActiveDelegates;
		}
		
		return this;
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	private final boolean onTouchEvent(MotionEvent event, int delegatePos) {
		// When disabled, nothing is forwarded and targetedDelegate is left unchanged.
		if (!enabled) {
			return false;
		}

		boolean sendToDelegate = false;
		int delegatePoint = -1;
		final int x = (int)event.getX();
		final int y = (int)event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Rect bounds = this.bounds[delegatePos];
				if (bounds.contains(x, y)) {
					targetedDelegate = delegatePos;
					delegatePoint = delegatePos;
					sendToDelegate = true;
				}
				
                break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				delegatePoint = targetedDelegate;
				if(delegatePoint != -1) {
					Rect slopBounds = this.slopBounds[delegatePoint];
					// Outside the slop bounds the event is still dispatched, but relocated below
					// so the delegate sees the pointer as having left it.
					sendToDelegate = slopBounds.contains(x, y);
				}
				
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// Cleared after the target has been read, so the UP event itself still reaches
					// the delegate.
					targetedDelegate = -1;
				}
				
				break;
			case MotionEvent.ACTION_CANCEL:
				delegatePoint = targetedDelegate;
				if (delegatePoint != -1) {
					// CANCEL is always forwarded to the current target, whatever its position, so
					// the delegate can reset its pressed state.
					sendToDelegate = true;
				}
				targetedDelegate = -1;
				
				break;
        }
		
		if (delegatePoint != -1) {
			final View delegate = delegateView[delegatePoint];
			if (sendToDelegate) {
				// Integer division, so a width of 101 gives x = 50; the location is in the
				// delegate's own coordinates because the event is dispatched straight to it.
				final float eventX = delegate.getWidth() / 2;
				final float eventY = delegate.getHeight() / 2;
				event.setLocation(eventX, eventY);
			} else {
				// Move the event outside the delegate so it is treated as leaving it
				final int delegatePointSlop = slop[delegatePoint];
				// With a slop of 16 the event lands at (-32,-32), outside the delegate by twice
				// its slop.
				final float slopX = 0 - delegatePointSlop * 2;
				final float slopY = 0 - delegatePointSlop * 2;
				event.setLocation(slopX, slopY);
			}
			
			return delegate.dispatchTouchEvent(event);
        }
		
		return false;
	}
}
