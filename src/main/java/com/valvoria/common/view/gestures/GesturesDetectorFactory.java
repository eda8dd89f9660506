/*
 * Attaches a horizontal-swipe detector to a view by installing a touch listener that feeds each
 * touch event into a GestureDetector built around SimpleGestureDetector. A fling is reported as
 * LEFT or RIGHT only when the vertical drift stays within 250 px and the horizontal travel exceeds
 * 120 px at more than 200 px/s. The listener's boolean return becomes the result of the touch
 * handling.
 */
package com.valvoria.common.view.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GesturesDetectorFactory {
	public static final void setOnFlingDetector(View view, SimpleGestureDetector.OnFlingListener listener) {
		view.setOnTouchListener(new View.OnTouchListener() {
			// Created once per listener, so the detector keeps its state across the down, move and
			// up events of a gesture.
			final GestureDetector flingGestureDetector = new GestureDetector(new SimpleGestureDetector(listener));

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return flingGestureDetector.onTouchEvent(event);
			}
		});
	}
	
	public static class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private final OnFlingListener mOnFlingListener;
		
		public interface OnFlingListener {
			public enum Direction { LEFT, RIGHT }; 
			
			public boolean onFlingDetected(int x, int y, Direction direction);
		}
		
		public SimpleGestureDetector(OnFlingListener listener) {
			mOnFlingListener = listener;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			
			try {
				// Example: from (400,300) to (250,320) at velocityX -900, the drift is 20, the
				// travel is 150 > 120 and |−900| > 200, so LEFT is reported with the start point
				// (400,300).
				if (Math.abs(e1.getY() - e2.getY()) <= SWIPE_MAX_OFF_PATH) {
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						result = mOnFlingListener.onFlingDetected((int)e1.getX(), (int)e1.getY(), OnFlingListener.Direction.LEFT);
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						result = mOnFlingListener.onFlingDetected((int)e1.getX(), (int)e1.getY(), OnFlingListener.Direction.RIGHT);
					} else {
						// Neither direction qualified, so the base class answers, which returns
						// false.
						result = super.onFling(e1, e2, velocityX, velocityY);
					}
				}
			} catch (Exception e)  {
				// Any exception, including one thrown by the listener, yields whatever result was
				// set before it, which is false unless the listener had already returned.
				return result;
			}
			return result;
		}
	}
}
