package com.valvoria.nmusic.ui.widgets.notifications;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.widgets.TextView;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Popup that slides a notice down from the top of the visible frame, then slides it back up before
 * dismissing.
 */
public class InternalNotificationWidget {
	/*
	 * Slide animation
	 */
	protected static class SlideAnimation
	extends Handler {
		/*
		 * Delegate
		 */
		public interface Delegate {
			/*
			 * Animate step
			 */
			public void onStepAnimation(float x, float y);
			
			/*
			 * Animation completed
			 */
			public void onAnimationCompleted();
		}
		
		/*
		 * Constants
		 */
		private static int START_ANIMATION = 1;
		private static int STEP_ANIMATION = 2;
		private static int END_ANIMATION = 3;
		
		/**
		 * In seconds. Steps are spaced DURATION * 1000 / mNumberOfSteps ms apart, for example 400
		 * / 25 = 16 ms.
		 */
		public static final float DURATION = 0.4f;
		
		/*
		 * Fields
		 */
		private final Delegate mDelegate;
		
		private float mFromXValue = 0.0f;
		private float mToXValue = 0.0f;
		private float mFromYValue = 0.0f;
		private float mToYValue = 0.0f;
		
		private final int _NUMBER_OF_STEPS = 25;
		/**
		 * Count of usable entries in mPoints after interpolate. It is never above
		 * _NUMBER_OF_STEPS, the array length.
		 */
		private int mNumberOfSteps = _NUMBER_OF_STEPS;
		private final Point[] mPoints;
		
		private long mStartTime = 0;
		private double mElapsedTime = 0.0;
		private int mTimeBasedStep = 0;

		private boolean mAborted = false;
		
		/*
		 * Constructor
		 */
		public SlideAnimation(Delegate delegate) {
			// super call
			super();
			
			// create points
			mDelegate = delegate;
			mPoints = new Point[_NUMBER_OF_STEPS];
			for (int i = 0; i < mPoints.length; ) {
				mPoints[i++] = new Point(0, 0);
			}

			// add to tracer
			DebugTrace.registerToken(SlideAnimation.this.getClass());
		}

		/*
		 * Handler
		 */
		@Override
		public void handleMessage(Message msg) {
			// Points are rebuilt from the latest start() values when this message is handled, not
			// when start() is called.
			if (msg.what == START_ANIMATION) {
				interpolate((int)mFromXValue, (int)mFromYValue, (int)mToXValue, (int)mToYValue, DURATION, _NUMBER_OF_STEPS, mPoints);
				mTimeBasedStep = 0;
				mStartTime = System.currentTimeMillis();
				mAborted = false;
				sendEmptyMessage(STEP_ANIMATION);
			}
			else if (msg.what == STEP_ANIMATION) {
				if (mAborted == false) {
					mElapsedTime = (System.currentTimeMillis() - mStartTime) / 1000.0f;
					// The step index tracks wall time, not message count. For example, 0.2 s
					// elapsed with 25 steps over 0.4 s gives step 12, so frames are skipped if the
					// handler ran late.
					final int timeBasedStep = (int)(mElapsedTime * (mNumberOfSteps / (double)DURATION));
					
					// check if we already have animated this surface
					mTimeBasedStep = (timeBasedStep > mTimeBasedStep ? timeBasedStep : mTimeBasedStep);

					// tick to animate
					if (mNumberOfSteps > 0 && mTimeBasedStep < mNumberOfSteps) {
						mDelegate.onStepAnimation(mPoints[mTimeBasedStep].x, mPoints[mTimeBasedStep].y);
						sendEmptyMessageDelayed(STEP_ANIMATION, (int)(DURATION * 1000 / mNumberOfSteps));
						DebugTrace.log(
								SlideAnimation.this.getClass(),
								String.format(
										"%s.STEP_ANIMATION %f, %d, [%4d, %4d]",
										SlideAnimation.this.getClass().getSimpleName(),
										mElapsedTime,
										mTimeBasedStep,
										mPoints[mTimeBasedStep].x,
										mPoints[mTimeBasedStep].y
								)
						);
					} else {
						if (mNumberOfSteps > 0) {
							// Time ran past the last usable point, so show it once before ending.
							mDelegate.onStepAnimation(mPoints[mNumberOfSteps - 1].x, mPoints[mNumberOfSteps - 1].y);
						}
						sendEmptyMessage(END_ANIMATION);
					}
				}
			}
			else if (msg.what == END_ANIMATION) {
				if (mAborted == false) {
					// Lands exactly on the target whatever rounding left in the points.
					// onAnimationCompleted still runs after an abort, if an END message survives.
					mDelegate.onStepAnimation(mToXValue, mToYValue);
				}
				mDelegate.onAnimationCompleted();
			}
			
			// super call
			super.handleMessage(msg);
		}
		
		/*
		 * Start animation
		 */
		public final void start(float fromXValue, float fromYValue, float toXValue, float toYValue) {
			mFromXValue = fromXValue;
			mToXValue = toXValue;
			mFromYValue = fromYValue;
			mToYValue = toYValue;
			sendEmptyMessage(START_ANIMATION);
		}
		
		/*
		 * Abort animation
		 */
		public final void abort() {
			// The flag stops a STEP already being handled, and removing queued messages stops the
			// rest. Only a later START clears the flag.
			mAborted = true;
			removeMessages(START_ANIMATION);
			removeMessages(STEP_ANIMATION);
			removeMessages(END_ANIMATION);
		}

		/*
		 * Private helpers
		 */
		private final void interpolate(int x1, int y1, int x2, int y2, float duration, int steps, Point[] array) {
			// Each step i adds (y2 - y1) * i * 0.016 to the previous point, so increments grow
			// with i. From 0 to 100 the points are 0, 2, 5, 10, 16, 24 and so on, stopping at the
			// first one that reaches 100.
			final float durationPointInTime = duration / steps;
			float newX = 0;
			float newY = 0;
			mNumberOfSteps = 1;
			
			// set starting point
			array[0].x = x1;
			array[0].y = y1;
			
			// interpolate
			for (int i = mNumberOfSteps; i < steps; ++i) {
				newX = Math.round(array[i - 1].x + ((x2 - x1) * (i * durationPointInTime)));
				newY = Math.round(array[i - 1].y + ((y2 - y1) * (i * durationPointInTime)));
				
				// check if new Y is higher then initial, to compare if we're going down
				if (y2 > y1) {
					if (newY < y2) {
						mNumberOfSteps++;
					} else {
						break;
					}
				} else if (y1 > y2) {
					if (newY > y2) {
						mNumberOfSteps++;
					} else {
						break;
					}
				}
				
				// normalize to integer and save into array
				array[i].x = Math.round(newX);
				array[i].y = Math.round(newY);
			}

			// last animation must end on provided final Y
			array[mNumberOfSteps - 1].x = x2;
			array[mNumberOfSteps - 1].y = y2;
		}
	}
	
	/*
	 * Listener
	 */
	public interface Listener {
		public void onNotificationClosed();
		public void onClick();
	}
	
	/*
	 * Fields
	 */
	private final PopupWindow mPopupWindow;
	private final Rect mVisibleFrame;
	private final View mContentView;
	private final TextView mTextView;
	private final int mHeight;
	private final int mMargin;
	private SlideAnimation mHideAnimation, mShowAnimation;
	
	/*
	 * Constructor
	 */
	public InternalNotificationWidget(Context context) {
		// popup window
		mPopupWindow = new PopupWindow(context);
		// Unclipped, so the popup can sit above the screen top while sliding. With no window
		// animation, only SlideAnimation moves it.
		mPopupWindow.setClippingEnabled(false);
		mPopupWindow.setAnimationStyle(0);
		mPopupWindow.setBackgroundDrawable(null);
		
		// visible frame rect.
		mVisibleFrame = new Rect();
		
		// content view and text view
		mContentView = LayoutInflater.from(context).inflate(
				AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.INTERNAL_NOTIFICATION),
				null
		);
		mTextView = (TextView)mContentView.findViewById(R.id.text_view_msg);
		
		// style
		final TypedArray attrs = context.obtainStyledAttributes(new int[] {
				R.attr.list_view_item_height,
				R.attr.notification_widget_margin
		});
		
		// height and margin
		mHeight = attrs.getDimensionPixelSize(0, 0);
		mMargin = attrs.getDimensionPixelSize(1, 0);
		
		// lets release
		attrs.recycle();
	}
	
	/*
	 * Show
	 */
	public final void show(Window window, InternalNotifications.NotificationData data, final Listener listener) {
		// get visible display frame
		window.getDecorView().getWindowVisibleDisplayFrame(mVisibleFrame);
		
		// set content view
		mPopupWindow.setContentView(mContentView);
		
		// set text
		mTextView.setText(data.mText);
		
		// show at provided location
		mPopupWindow.showAtLocation(mContentView, Gravity.LEFT | Gravity.TOP, mVisibleFrame.left, mVisibleFrame.top);
		
		// update location and sizes
		final int width = mVisibleFrame.width();
		// Height is the item height plus a margin above and below, for example 48 + 2 * 8 = 64 px.
		// The popup is first placed one full height above the frame top.
		final int height = mHeight + (2 * mMargin);
		mPopupWindow.update(mVisibleFrame.left, mVisibleFrame.top - height, width, height);
		
		// update again
		mPopupWindow.update();
		
		// set listener
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Fires on every dismiss, including the delayed one after the hide animation.
				listener.onNotificationClosed();
			}
		});
		
		// set click listener
		mContentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
		
		// show layout
		mContentView.setVisibility(View.VISIBLE);
		
		// hide animation
		mHideAnimation = new SlideAnimation(new SlideAnimation.Delegate() {
			@Override
			public void onStepAnimation(float x, float y) {
				// A failure to move the popup is swallowed, so one bad step does not stop the
				// animation.
				try {
					mPopupWindow.update((int)x, (int)y, mPopupWindow.getWidth(), mPopupWindow.getHeight());
				} catch (Exception e) {
					// nothing to be done here
				}
			}
			@Override
			public void onAnimationCompleted() {
				// The popup stays at its end position for one second before dismissal, which then
				// reports onNotificationClosed.
				mContentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							mPopupWindow.dismiss();
						} catch (Exception e) {
							// nothing to be done here
						}
					}
				}, 1000L);
			}
		});

		// show animation
		mShowAnimation = new SlideAnimation(new SlideAnimation.Delegate() {
			@Override
			public void onStepAnimation(float x, float y) {
				try {
					mPopupWindow.update((int)x, (int)y, mPopupWindow.getWidth(), mPopupWindow.getHeight());
				} catch (Exception e) {
					// nothing to be done here
				}
			}
			@Override
			public void onAnimationCompleted() {
			}

		});
		/*
		 * Start show animation, by animating DOWN (TO = FROM + TRANSLATE, to go down)
		 */
		mShowAnimation.start(0.0f, 0.0f, 0.0f, 0.0f + mVisibleFrame.top);
	}
	
	/*
	 * Is showing
	 */
	public final boolean isShowing() {
		return (mPopupWindow.isShowing());
	}
	
	/*
	 * Dismiss
	 */
	public final void dismiss() {
		// Valid only after show(), which creates both animations. The slide-in stops where it is,
		// but the hide always starts from the frame top and ends at least one popup height above
		// the screen; with top 75 and a 64 px popup it moves from y 75 to y -75.
		mShowAnimation.abort();
		mHideAnimation.start(0.0f, 0.0f + mVisibleFrame.top, 0.0f, 0.0f - Math.max(mVisibleFrame.top, mPopupWindow.getHeight()));
	}

	/*
	 * Totally destroy
	 */
	public final void kill() {
		// drop listener
		mPopupWindow.setOnDismissListener(null);
		// The listener is dropped first, so this dismiss does not report onNotificationClosed.
		mPopupWindow.dismiss();
	}

	/*
	 * Total kill
	 */
	public final void abortAndDismiss() {
		// Both animations are stopped, but dismiss() then starts the hide again from the frame
		// top.
		mShowAnimation.abort();
		mHideAnimation.abort();
		dismiss();
	}
	
	/*
	 * Show helper
	 */
	public final static InternalNotificationWidget show(Context context, Window window, InternalNotifications.NotificationData data, Listener listener) {
		// Returns null if building or showing runs out of memory, so callers must check.
		InternalNotificationWidget imw;
		try {
			imw = new InternalNotificationWidget(context);
			imw.show(window, data, listener);
		} catch (OutOfMemoryError e) {
			imw = null;
		}
		
		return imw;
	}
}
