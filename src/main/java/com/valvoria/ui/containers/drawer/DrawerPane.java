package com.valvoria.ui.containers.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.AppFragmentsManager;
import com.valvoria.ui.widgets.switch_button.SwitchButton;

import pt.sapo.mobile.android.musicbox.R;

public class DrawerPane extends ViewGroup {

	private static final int ANIMATION_DURATION = 600;
	private static final int ANIMATION_UNITS = 1000;
	private static final int ANIMATION_DELAY = 16;

	// The 'inner' (drawer) view
	private View mInnerView = null;
	// The 'outer' (content) view
	private View mOuterView = null;

	// The width of the drawer, i.e. how far the outer view slides when open
	private int mOuterViewWidth = 0;
	// A dimension representing the distance on the right side of the pane
	// to be used to compute the size of the pane
	private int mOuterViewAperture = 0;
	// The fraction of the pane width used as drawer width when no explicit
	// width or aperture is given
	private final float mOuterViewWidthPercentage;

	// The width of the drop shadow
	private final int mDropShadowWidth;
	// The drop shadow drawable, if any, otherwise null
	private final Drawable mDropShadowDrawable;

	// Top padding applied to the inner view
	private final int mDrawerPaneInnerViewTopMargin;

	// Whether the inner view is currently visible
	private boolean mInnerViewVisible = false;

	// The current state of the inner drawer view
	private DrawerState mInnerViewState = DrawerState.CLOSED;

	// The limit at which the inner view is considered closed (in pixels)
	private final int mInnerViewClosedAt;

	// The offset at which to position the inner view
	private int mInnerViewOffset = 0;

	// The touch slop constant, used for handling unwanted vertical drags
	private final int mTouchSlop;

	// The maximum velocity used when computing a fling
	private final int mMaxFlingVelocity;

	// The scroller instance for the inner view
	private final Scroller mScroller;
	// The animation runnable for the inner view scrolling
	private final Runnable mAnimationRunnable;
	// The velocity tracker used for detecting flings on the inner view
	private VelocityTracker mVelocityTracker;

	// The listener to be called when the drawer pane state changes
	private OnDrawStateChangedListener mOnDrawStateChangedListener = null;

	// The x coordinate of the last down event
	private float mDownEventX = 0.0f;
	// The x coordinate of the last event handled
	private float mLastEventX = -1.0f;
	// The y coordinate of the last event handled
	private float mLastEventY = -1.0f;
	private boolean mIsRtl = false;
	private float mInitialPosition = 0.0f;
	private static final float DRAWER_OUTER_VIEW_WIDTH_PERCENTAGE = 0.80f;
	private AppFragmentsManager mAppFragmentsManager = null;

	private SwitchButton mSwitchButton = null;

	public DrawerPane(final Context context, final AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public DrawerPane(final Context context, final AttributeSet attributeSet,
			final int defStyle) {
		super(context, attributeSet, defStyle);

		// Attribute indices below refer to R.styleable.DrawerPane
		final TypedArray typed = context.obtainStyledAttributes(attributeSet,
				R.styleable.DrawerPane);

		// -1 means no explicit width. onMeasure then derives it once and keeps that value for
		// later passes.
		mOuterViewWidth = typed.getDimensionPixelSize(1, -1);

		// Sanity check come on :)
		mOuterViewWidthPercentage = typed.getFloat(2,
				DRAWER_OUTER_VIEW_WIDTH_PERCENTAGE);
		// Both 0 and 1 are accepted; anything outside that range is rejected at inflation.
		if (mOuterViewWidthPercentage < 0 || mOuterViewWidthPercentage > 1) {
			throw new IllegalArgumentException(String.format(
					"%.2f not a valid value for drawerViewWidthPercentage attribute!",
					mOuterViewWidthPercentage));
		}

		mOuterViewAperture = typed.getDimensionPixelSize(4, 0);

		mDropShadowWidth = typed.getDimensionPixelSize(5, 0);
		final Drawable drawable = typed.getDrawable(7);
		if (drawable == null) {
			int[] colors = new int[2];
			final int shadowColor = typed.getColor(6, -1);
			if (shadowColor != -1) {
				colors[0] = shadowColor;
				// The second stop keeps the RGB and clears the alpha, so the shadow fades from the
				// given color to fully transparent. A color of -1 counts as unset.
				colors[1] = ((shadowColor) & 0xffffff);
				mDropShadowDrawable = new GradientDrawable(
						GradientDrawable.Orientation.RIGHT_LEFT, colors);
			} else {
				mDropShadowDrawable = null;
			}
		} else {
			mDropShadowDrawable = drawable;
		}

		// The attribute holds a DrawerState ordinal. A value outside 0..4 throws when indexing
		// values().
		mInnerViewState = DrawerState.values()[typed.getInt(0,
				DrawerState.CLOSED.ordinal())];

		mDrawerPaneInnerViewTopMargin = typed.getDimensionPixelSize(3, 0);

		typed.recycle();

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		mScroller = new Scroller(context, new SmoothInterpolator());
		mAnimationRunnable = new Runnable() {
			@Override
			public void run() {
				animationStep();
			}
		};

		final float density = getResources().getDisplayMetrics().density;
		// 4 dp rounded to pixels: at density 2.0 this is 8.5, which truncates to 8 px.
		mInnerViewClosedAt = (int) (density * 4.0f + 0.5f);

		// The drop shadow is drawn in dispatchDraw
		setWillNotDraw(false);

		// Interaction happens through touch events only
		setFocusable(false);

		// RTL layout used?
		mIsRtl = AndroidLayoutLoader.getInstance().isRTL();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Grab a handle to the 'inner' view
		mInnerView = findViewById(R.id.drawer_pane_inner_view);
		if (mInnerView == null) {
			throw new IllegalArgumentException("Missing drawer view!");
		}
		mInnerView.setPadding(0, mDrawerPaneInnerViewTopMargin, 0, 0);

		// Grab a handle to the outer view
		mOuterView = findViewById(R.id.drawer_pane_outer_view);
		if (mOuterView == null) {
			throw new IllegalArgumentException("Missing outer content view!");
		}

		// Only OPEN or CLOSED may be the initial state. Either call also fires the matching
		// listener callbacks.
		if (mInnerViewState == DrawerState.OPEN) {
			open(false);
		} else if (mInnerViewState == DrawerState.CLOSED) {
			close(false);
		} else {
			throw new IllegalStateException(String.format(
					"Initial drawer state can't be '%s'!", mInnerViewState.name()));
		}
	}

	/**
	 * Registers a callback to be invoked when the drawer pane state changes.
	 * 
	 * @param listener
	 *            The callback that will run
	 */
	public final void setOnDrawStateChangedListener(
			final OnDrawStateChangedListener listener) {
		mOnDrawStateChangedListener = listener;
	}

	/**
	 * Toggles the drawer content view.
	 * 
	 * @param animate
	 *            Whether opening the pane should be animated
	 */
	public final void toggle(final boolean animate) {
		// While DRAGGING, toggle does nothing.
		if ((mInnerViewState == DrawerState.OPEN)
				|| (mInnerViewState == DrawerState.OPENING)) {
			close(animate);
		} else if ((mInnerViewState == DrawerState.CLOSED)
				|| (mInnerViewState == DrawerState.CLOSING)) {
			open(animate);
		}
	}

	/**
	 * Opens the drawer pane.
	 * 
	 * @param animate
	 *            Whether the animation of opening the pane should be animated
	 */
	public final void open(final boolean animate) {

		if (mSwitchButton != null) {
			mSwitchButton.setVisibility(View.VISIBLE);
		}

		if (mOnDrawStateChangedListener != null) {
			// Called before the offset changes. Without animation, onDrawerOpened follows in the
			// same call.
			mOnDrawStateChangedListener.onDrawerWillOpen();
		}
		if (mIsRtl) {
			// In RTL the drawer sits at the right edge, so the content moves left by a negative
			// offset.
			offsetTo(-mOuterViewWidth, 0, animate);
		} else {
			offsetTo(mOuterViewWidth, 0, animate);
		}
	}

	/**
	 * Closes the drawer pane.
	 * 
	 * @param animate
	 *            Whether the animation of closing the pane should be animated
	 */
	public final void close(final boolean animate) {
		if (mOnDrawStateChangedListener != null) {
			mOnDrawStateChangedListener.onDrawerWillClose();
		}
		if (mSwitchButton != null) {
			mSwitchButton.setVisibility(View.GONE);
		}
		offsetTo(0, 0, animate);
	}

	public final void setSwitchButton(final SwitchButton sb) {
		// A null button is ignored and any previously set button is kept.
		if (sb != null) {
			mSwitchButton = sb;
			mSwitchButton.setVisibility(isOpen() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Returns the current state of the drawer pane.
	 * 
	 * @return Whether the drawer content view is open
	 */
	public final boolean isOpen() {
		return mInnerViewVisible;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		if (mOuterViewWidth == -1) {
			if (mOuterViewAperture > 0) {
				// For example, a width of 1080 with an aperture of 200 gives 880. With no
				// aperture, the default 0.80 gives 864.
				mOuterViewWidth = width - mOuterViewAperture;
			} else {
				mOuterViewWidth = (int) (width * mOuterViewWidthPercentage);
			}
		}

		mInnerView.measure(getChildMeasureSpec(widthMeasureSpec, 0, mOuterViewWidth),
				getChildMeasureSpec(widthMeasureSpec, 0, height));

		mOuterView.measure(getChildMeasureSpec(widthMeasureSpec, 0, width),
				getChildMeasureSpec(widthMeasureSpec, 0, height));

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(final boolean changed, final int lefts,
			final int top, final int right, final int bottom) {
		final int width = right - lefts;
		final int height = bottom - top;

		if (mInnerView != null) {
			if (mIsRtl) {
				mInnerView.layout(width - mOuterViewWidth, 0, width, height);
			} else {
				mInnerView.layout(0, 0, mOuterViewWidth, height);
			}
		}

		if (mOuterView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mOuterView.layout(0, 0, width, height);
			} else {
				// Below Honeycomb the content is shifted with offsetLeftAndRight, so layout must
				// reapply the current offset or a relayout would snap it back. From Honeycomb on,
				// the shift is a translation and layout stays at 0.
				mOuterView.layout(mInnerViewOffset, 0, mInnerViewOffset + width, height);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(final android.view.MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// The start position is kept while dragging so that later down events do not move the
			// swipe origin.
			if (mInnerViewState != DrawerState.DRAGGING) {
				mInitialPosition = ev.getX();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (!AndroidLayoutLoader.getInstance().isRTL()) {
				// Edge swipe to open: the gesture must start within 35 px of the left edge (RTL:
				// beyond drawer width minus 35) and below y = 70. It must also happen while the
				// drawer is hidden, nothing is playing in the now-playing view, and a fragment is
				// active. setAppFragmentManager must have been called before move events arrive
				// here.
				if (mInitialPosition < 35 && ev.getY() > 70) {
					if (!mInnerViewVisible && !PlayQueueAPI.isNowPlayingOpen()
							&& mAppFragmentsManager.getActiveFragment() != null) {

						mInnerViewState = DrawerState.DRAGGING;

						float x = ev.getX();
						float dx = x - mLastEventX;
						mLastEventX = x;

						// The LTR offset is clamped to [0, drawer width]. The RTL branch clamps to
						// [-drawer width, 0].
						offsetOuterViewBy(Math.min(Math.max(mInnerViewOffset + (int) dx, 0),
								mOuterViewWidth));
					}
				}
			} else {
				if (mInitialPosition > (this.mOuterViewWidth - 35) && ev.getY() > 70) {
					if (!mInnerViewVisible && !PlayQueueAPI.isNowPlayingOpen()
							&& mAppFragmentsManager.getActiveFragment() != null) {

						mInnerViewState = DrawerState.DRAGGING;

						float x = ev.getX();
						float dx = x - mLastEventX;
						mLastEventX = x;

						offsetOuterViewBy(Math.min(
								Math.max(mInnerViewOffset + (int) dx, (mOuterViewWidth * -1)), 0));
					}
				}
			}

		}
			if (mSwitchButton != null && mInnerViewVisible) {
				mSwitchButton.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			boolean innerVeiw = false;
			if (mIsRtl) {
				innerVeiw = mInnerViewVisible && mInnerViewOffset >= mInnerViewClosedAt;
			} else {
				innerVeiw = mInnerViewVisible && mInnerViewOffset <= mInnerViewClosedAt;
			}

			if (innerVeiw) {
				offsetOuterViewBy(0);
				stopAnimation();
				mInnerViewState = DrawerState.CLOSED;

				if (mOnDrawStateChangedListener != null) {
					if (mInnerViewState == DrawerState.OPEN) {
						mOnDrawStateChangedListener.onDrawerOpened();
					} else if (mInnerViewState == DrawerState.CLOSED) {
						mOnDrawStateChangedListener.onDrawerClosed();
					}
				}

			}
		}

		final boolean inDrawView;

		if (mIsRtl) {
			inDrawView = (event.getX() < mOuterView.getWidth() + mInnerViewOffset);
		} else {
			inDrawView = (event.getX() > mInnerViewOffset);
		}

		// Once the drawer is visible, touches on the shifted content are taken here so that
		// onTouchEvent can close it. After a drag has begun, all later events of the gesture are
		// taken as well.
		if ((mInnerViewVisible && inDrawView)
				|| (action != MotionEvent.ACTION_DOWN
				&& mInnerViewState == DrawerState.DRAGGING)) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mDownEventX = event.getX();
			mLastEventX = mDownEventX;
			mLastEventY = event.getY();

			if (isDragAllowedOnMotionEvent(event)) {
				mInnerViewState = mInnerViewVisible ? DrawerState.OPEN : DrawerState.CLOSED;

				if (mOnDrawStateChangedListener != null) {
					if (mInnerViewState == DrawerState.OPEN) {
						mOnDrawStateChangedListener.onDrawerOpened();
					} else if (mInnerViewState == DrawerState.CLOSED) {
						mOnDrawStateChangedListener.onDrawerClosed();
					}
				}

				stopAnimation();
			}

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (isDragAllowedOnMotionEvent(event)) {
				mInnerViewState = DrawerState.DRAGGING;
				mLastEventX = event.getX();
				mLastEventY = event.getY();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			boolean toExpand = false;
			if (mIsRtl) {
				if (mInnerViewOffset * -1 > mOuterViewWidth >> 1) {
					toExpand = true;
				}
			} else {
				// Releasing without a fling settles to whichever side is nearer. With an 800 px
				// drawer, an offset above 400 opens it.
				if (mInnerViewOffset > (mOuterViewWidth >> 1)) {
					toExpand = true;
				}
			}

			int restPosition = 0;

			if (toExpand) {
				if (mIsRtl) {
					restPosition = mOuterViewWidth * -1;
				} else {
					restPosition = mOuterViewWidth;
				}
			}

			offsetTo(restPosition, 0, true);
			break;
		}
		default:
			break;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Intercepted events are fed to the tracker too, so a fling that starts before the
		// intercept still has its earlier samples.
		mVelocityTracker.addMovement(event);

		return mInnerViewState == DrawerState.DRAGGING;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// While the drawer is hidden, only UP and CANCEL are handled, so an edge drag started in
		// dispatchTouchEvent can still settle.
		if (!mInnerViewVisible && action != MotionEvent.ACTION_UP
				&& action != MotionEvent.ACTION_CANCEL) {
			return false;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mDownEventX = event.getX();
			mLastEventX = mDownEventX;
			mLastEventY = event.getY();
			if (isDragAllowedOnMotionEvent(event)) {
				stopAnimation();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if (mInnerViewState == DrawerState.DRAGGING) {
				// Velocity is computed in pixels per second and capped at the system maximum fling
				// velocity. Its sign alone chooses open or closed, whatever the current offset.
				mVelocityTracker.computeCurrentVelocity(ANIMATION_UNITS,
						mMaxFlingVelocity);
				final int velocity = (int) mVelocityTracker.getXVelocity();
				mLastEventX = event.getX();
				int restPostion = 0;
				if (!mIsRtl) {
					if (velocity > 0) {
						restPostion = mOuterViewWidth;
					}
				} else {
					if (velocity < 0) {
						restPostion = mOuterViewWidth * -1;
					}
				}
				offsetTo(restPostion, velocity, true);
			} else if (mInnerViewVisible) {
				final boolean validXPosition;
				if (mIsRtl) {
					validXPosition = (event.getX() < mOuterView.getWidth() + mInnerViewOffset);
				} else {
					validXPosition = (event.getX() > mInnerViewOffset);
				}
				// A tap on the visible content strip closes the drawer.
				if (validXPosition) {
					close(true);
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mInnerViewState != DrawerState.DRAGGING) {
				if (isDragAllowedOnMotionEvent(event)) {
					mInnerViewState = DrawerState.DRAGGING;

					// Drag starts only after the touch slop is crossed, so the last X is set to
					// the slop boundary on the side the finger moved. The content then follows
					// only the distance beyond the slop and does not jump by the slop amount.
					mLastEventX = ((event.getX() - mDownEventX) > 0) ?
							(mDownEventX + mTouchSlop)
							: (mDownEventX - mTouchSlop);
				}
			}
			if (mInnerViewState == DrawerState.DRAGGING) {
				float x = event.getX();
				float dx = x - mLastEventX;
				mLastEventX = x;
				if (!mIsRtl) {
					offsetOuterViewBy(Math.min(
							Math.max(mInnerViewOffset + (int) dx, 0),
							mOuterViewWidth));
				} else {
					offsetOuterViewBy(Math.min(
							Math.max(mInnerViewOffset + (int) dx, (mOuterViewWidth * -1)), 0));
				}
			}
			break;
		}
		default:
			break;
		}

		return true;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDropShadowDrawable != null) {
			// The shadow occupies the shadowWidth pixels just left of the content's left edge. It
			// is drawn after the children so it lies over the drawer.
			mDropShadowDrawable.setBounds(mInnerViewOffset - mDropShadowWidth, 0,
					mInnerViewOffset, getHeight());
			mDropShadowDrawable.draw(canvas);
		}
	}

	/*
	 * Used to provide compatibility with API < 16. In API16+, just call
	 * postOnAnimation().
	 */
	@Override
	public final void postOnAnimation(final Runnable action) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			super.postOnAnimation(action);
		} else {
			// About one frame at 60 fps.
			postDelayed(action, ANIMATION_DELAY);
		}
	}

	/*
	 * Check whether an onTouch event should drag the content view.
	 */
	private final boolean isDragAllowedOnMotionEvent(final MotionEvent event) {

		final boolean inDrawView;

		if (mIsRtl) {
			inDrawView = (mDownEventX < mOuterView.getWidth() + mInnerViewOffset);
		} else {
			inDrawView = (mDownEventX >= mInnerViewOffset);
		}

		// Dragging needs the drawer to be visible and the down event to have landed on the
		// content, not on the drawer.
		if (!mInnerViewVisible || !inDrawView) {
			return false;
		}

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			final int absDistanceX = (int) Math.abs(event.getX() - mLastEventX);
			final int absDistanceY = (int) Math.abs(event.getY() - mLastEventY);
			// A move counts as a drag only if it is more horizontal than vertical and longer than
			// the touch slop. This leaves vertical scrolling to the children.
			return (absDistanceX > absDistanceY) && (absDistanceX > mTouchSlop);
		}

		return false;
	}

	/*
	 * Scrolls the inner view to the 'rest' position: 0 for CLOSED; mOuterView
	 * width for OPEN.
	 */
	private final void offsetTo(final int restPosition, final int velocityX,
			final boolean animate) {
		// Any settle ends the gesture, so the tracker is released here. The next gesture obtains a
		// new one.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

		final int startPositionX = mInnerViewOffset;
		final int distanceToRestX = restPosition - startPositionX;

		if (distanceToRestX == 0 || !animate) {
			offsetOuterViewBy(restPosition);
			// A jump with no animation, or with nothing to travel, still reports the final state
			// to the listener synchronously.
			mInnerViewState = (restPosition == 0) ? DrawerState.CLOSED
					: DrawerState.OPEN;

			if (mOnDrawStateChangedListener != null) {
				if (mInnerViewState == DrawerState.OPEN) {
					mOnDrawStateChangedListener.onDrawerOpened();
				} else if (mInnerViewState == DrawerState.CLOSED) {
					mOnDrawStateChangedListener.onDrawerClosed();
				}
			}

		} else {
			// A fling sets the duration from distance over velocity, times 4, capped at
			// ANIMATION_DURATION. For example, 200 px at 4000 px/s gives round(1000 * 0.05) * 4 =
			// 200 ms. Without a velocity, the duration is the share of the drawer width still to
			// travel: 400 px of 800 px gives 300 ms.
			int duration = Math.abs(velocityX);
			if (duration > 0) {
				duration = Math.round(ANIMATION_UNITS
						* Math.abs((float) distanceToRestX / duration)) * 4;
			} else {
				duration = (int) (ANIMATION_DURATION * Math.abs((float) distanceToRestX
						/ mOuterViewWidth));
			}
			duration = Math.min(duration, ANIMATION_DURATION);
			mInnerViewState = (distanceToRestX > 0) ? DrawerState.OPENING
					: DrawerState.CLOSING;
			mScroller.startScroll(startPositionX, 0, distanceToRestX, 0,
					duration);

			animationStep();
		}

		if (mSwitchButton != null) {
			if (mInnerViewState == DrawerState.CLOSED) {
				mSwitchButton.setVisibility(View.GONE);
			} else if (mInnerViewState == DrawerState.OPEN) {
				mSwitchButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * Scrolls the inner view by the given amount on X axis.
	 */
	private final void offsetOuterViewBy(final int offset) {
		// Sets the absolute offset, not a delta. Any nonzero offset, including mid-drag or
		// mid-animation, makes isOpen() return true.
		if (offset == mInnerViewOffset) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mOuterView.setTranslationX(offset);
		} else {
			mOuterView.offsetLeftAndRight(offset
					- mOuterView.getLeft());
		}
		mInnerViewOffset = offset;
		mInnerViewVisible = offset != 0;
		invalidate();
	}

	/*
	 * Invoked periodically to run the animation for the inner view.
	 */
	private final void animationStep() {
		if (mScroller.computeScrollOffset()) {
			final int oldPosition = mInnerViewOffset;
			final int position = mScroller.getCurrX();
			if (position != oldPosition) {
				offsetOuterViewBy(position);
			}

			// Reposts itself each frame until the scroller reaches its final X. offsetTo calls
			// this step directly, so the first frame moves at once.
			if (position != mScroller.getFinalX()) {
				postOnAnimation(mAnimationRunnable);
				return;
			}
		}

		removeCallbacks(mAnimationRunnable);
		mScroller.abortAnimation();
		final int restPositionX = mScroller.getFinalX();
		// Snaps to the scroller's final X and derives the state from it: 0 means CLOSED, any other
		// value (positive, or negative in RTL) means OPEN.
		offsetOuterViewBy(restPositionX);
		mInnerViewState = (restPositionX == 0) ? DrawerState.CLOSED
				: DrawerState.OPEN;

		if (mOnDrawStateChangedListener != null) {
			if (mInnerViewState == DrawerState.OPEN) {
				mOnDrawStateChangedListener.onDrawerOpened();
			} else if (mInnerViewState == DrawerState.CLOSED) {
				mOnDrawStateChangedListener.onDrawerClosed();
			}
		}
	}

	/*
	 * Stops the scroller animation for the inner view.
	 */
	private final void stopAnimation() {
		removeCallbacks(mAnimationRunnable);
		mScroller.abortAnimation();
	}

	/*
	 * Smooth interpolator for animations.
	 */
	private static class SmoothInterpolator implements Interpolator {

		@Override
		public float getInterpolation(final float t) {
			final float delta = t - 1.0f;

			// Quintic ease-out: (t - 1)^5 + 1 maps 0 to 0 and 1 to 1, and is already 0.96875 at t
			// = 0.5, so most of the motion happens early.
			return delta * delta * delta * delta * delta + 1.0f;
		}

	}

	/*
	 * Possible values for the drawer pane state.
	 */
	private enum DrawerState {
		CLOSED, CLOSING, DRAGGING, OPENING, OPEN;
	}

	/**
	 * Interface definition for a callback to be invoked when the drawer pane
	 * state changes.
	 */
	public interface OnDrawStateChangedListener {

		/**
		 * Invoked when the drawer pane starts to open.
		 */
		public void onDrawerWillOpen();

		/**
		 * Invoked when the drawer pane is opened.
		 */
		public void onDrawerOpened();

		/**
		 * Invoked when the drawer pane starts to close.
		 */
		public void onDrawerWillClose();

		/**
		 * Invoked when the drawer pane is closed.
		 */
		public void onDrawerClosed();
	}

	public void setAppFragmentManager(final AppFragmentsManager fm) {
		mAppFragmentsManager = fm;
	}

}
