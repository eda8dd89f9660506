package com.valvoria.ui.widgets.switch_button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvoria.nmusic.APIDependency;
import com.valvoria.ui.widgets.TextView;

import pt.sapo.mobile.android.musicbox.R;

/**
 * The Class SwitchButton.
 */
public class SwitchButton extends RelativeLayout implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	
	/** The on value. */
	public static final boolean ON		= true;
	
	/** The off value. */
	public static final boolean OFF		= false;

	/** The code associated with an invalid pointer. */
	private static final int POINTER_INVALID	= -1;
	
	/** The OnStateChangedListener to be notified when the switch button state changes. */
	private OnStateChangedListener mListener;
	
	/** The x-coordinate of the first observed touch. */
	private int mFirstTouchX = POINTER_INVALID;
	
	/** The x-coordinate of the current touch point. */
	private int mTouchX = POINTER_INVALID;
	
	/** The button state. */
	public boolean mState = SwitchButton.ON;
	
	/** A flag indicating whether the switch button state must be forced-updated, or not. */
	private boolean mForceUpdate = true;
	
	/** The client data object. */
	private Object mData = null;
	
	/** The horizontal scroll view. */
	private final HorizontalScrollView mHorizontalScrollView;
	
	/** The "on" text. */
	private final TextView mTextViewOn;
	
	/** The switch button handle. */
	private final ImageView mImageViewHandle;
	
	/** The "off" text. */
	private final TextView mTextViewOff;
	
	/** The overlay. */
	private final FrameLayout mOverlayHost;
	
	
	/**
	 * Instantiates a new switch button from xml.
	 *
	 * @param ctx the application context
	 * @param attrs the attribute set from which the button was defined
	 */
	public SwitchButton (Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		
		// Attempt to obtain our layout attributes.
		final TypedArray typedArray = ctx.obtainStyledAttributes (attrs, R.styleable.SwitchButton);
		// The indices used below follow this array's order: 0 width, 1 height, 2 thumb size, 3
		// text colour, 4 text size, 5 on background, 6 off background, 7 thumb, 8 overlay.
		final TypedArray typedArrayReferences = ctx.obtainStyledAttributes (new int[] {
			R.attr.switch_button_width,
			R.attr.switch_button_height,
			R.attr.switch_button_thumb_size,
			R.attr.primary_text_color,
			R.attr.small_text_size,
			R.attr.mobile_switch_button_on_bkg,
			R.attr.mobile_switch_button_off_bkg,
			R.attr.mobile_switch_button_thumb,
			R.attr.mobile_switch_button_overlay
		});
			// Read/Deduce all the aditional parameters needed to define the switch button layout.
			final int thumb				= typedArrayReferences.getResourceId(7, 0);
			final int overlayResourceId	= typedArrayReferences.getResourceId(8, 0);
			// The thumb must be a nine-patch. Any other drawable type fails this cast.
			final NinePatchDrawable thumbDrawable = (NinePatchDrawable)ctx.getResources().getDrawable (thumb);
			final int w					= typedArrayReferences.getDimensionPixelSize (0, 0);
			// The row height comes from the thumb's intrinsic height, not from
			// switch_button_height.
			final int h					= thumbDrawable.getIntrinsicHeight();
			// Subtraction binds tighter than the shift, so this is (height - h) / 2. A 40 px
			// height with a 30 px thumb gives 5 px above and below. A thumb taller than the height
			// gives 0.
			final int vPadding			= Math.max (typedArrayReferences.getDimensionPixelSize(1, 0) - h>>1, 0);
			
			// Create a wrapper layout for our switch button.
			RelativeLayout wrapper = new RelativeLayout(ctx);
			
			// Build the wrapper layout parameters.
			RelativeLayout.LayoutParams wrapperLayoutParameters = new RelativeLayout.LayoutParams (w, h);
			wrapper.setLayoutParams (wrapperLayoutParameters);
			
			// Instantiate the horizontal scroll view.
			mHorizontalScrollView = new HorizontalScrollView (ctx);
			
			// Build the scroll view's layout parameters.
			FrameLayout.LayoutParams scrollViewLParams = new FrameLayout.LayoutParams (new RelativeLayout.LayoutParams (w, h));
			mHorizontalScrollView.setLayoutParams (scrollViewLParams);
			
			// Instantiate the "on" text view.
			mTextViewOn = new TextView (ctx);
			mTextViewOn.setId (R.id.switch_button_on_view);
			mTextViewOn.setGravity (Gravity.LEFT|Gravity.CENTER_VERTICAL);
			
			// Build the "on" text view layout parameters.
			RelativeLayout.LayoutParams textViewLayoutParameters = new RelativeLayout.LayoutParams (
				w - (h>>1), h
			);
			textViewLayoutParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mTextViewOn.setLayoutParams (textViewLayoutParameters);
			mTextViewOn.setBackgroundResource (typedArrayReferences.getResourceId(5, 0));
			mTextViewOn.setText (typedArray.getString (0));
			mTextViewOn.setTextColor (typedArrayReferences.getColor(3, 0xFF000000));
			mTextViewOn.setTextSize (typedArrayReferences.getDimensionPixelSize(4, 0));
			mTextViewOn.setOnClickListener(this);
			mTextViewOn.setTextColor(0xFFFFFFFF);
			mTextViewOn.setAllCapsTransformation(true);
			
			// Instantiate the switch button thumb view.
			mImageViewHandle = new ImageView (ctx);			
			
			// Build the thumb view layout parameters.
			RelativeLayout.LayoutParams thumbViewLayoutParams = new RelativeLayout.LayoutParams (h, h);
				thumbViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, mTextViewOn.getId());
			mImageViewHandle.setLayoutParams(thumbViewLayoutParams);
			mImageViewHandle.setImageResource (thumb);
			mImageViewHandle.setId (R.id.switch_button_thumb_handle);
			mImageViewHandle.setOnClickListener(this);
			
			// Instantiate the thumb host view.
			FrameLayout thumbViewHost = new FrameLayout (ctx);
			// Build the thumb host view layout parameters.
			RelativeLayout.LayoutParams thumbViewHostLayoutParams = new RelativeLayout.LayoutParams (h<<1, h);
			thumbViewHostLayoutParams.addRule (RelativeLayout.CENTER_VERTICAL);
			thumbViewHostLayoutParams.leftMargin = w - h;
			thumbViewHost.setLayoutParams (thumbViewHostLayoutParams);
			thumbViewHost.setId (R.id.switch_button_thumb_view);
			thumbViewHost.addView(mImageViewHandle);
			thumbViewHost.setOnClickListener(this);
			
			// Instantiate the "off" text view.
			mTextViewOff = new TextView (ctx);
			mTextViewOff.setId (R.id.switch_button_off_view);
			mTextViewOff.setGravity (Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			
			// Build the "off" text view layout parameters.
			
			RelativeLayout.LayoutParams textViewOffLayoutParameters = new RelativeLayout.LayoutParams (
				w - (h>>1), h
			);
			textViewOffLayoutParameters.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
			// The off text starts right after the on text and runs to the wrapper's right edge.
			textViewOffLayoutParameters.addRule (RelativeLayout.RIGHT_OF, mTextViewOn.getId());
			mTextViewOff.setLayoutParams(textViewOffLayoutParameters);
			
			mTextViewOff.setBackgroundResource (typedArrayReferences.getResourceId(6, 0));
			mTextViewOff.setText (typedArray.getString (1));
			mTextViewOff.setTextColor (typedArrayReferences.getColor(3, 0xFF000000));
			mTextViewOff.setTextSize (typedArrayReferences.getDimensionPixelSize(4, 0));
			mTextViewOff.setOnClickListener(this);
			mTextViewOff.setTextColor(0xFFFFFFFF);
			// Insets the off text by half the thumb height on both sides, which is 15 px for a 30
			// px thumb.
			mTextViewOff.setPadding((h>>1), 0, (h>>1), 0);
			mTextViewOff.setAllCapsTransformation(true);
			
			// Build the switch button layout parameters.
			this.setPadding(0, vPadding, 0, vPadding);
			// Replaces any layout parameters from XML with a fixed w by h.
			RelativeLayout.LayoutParams switchLayoutParameters = new RelativeLayout.LayoutParams(w, h);
			this.setLayoutParams (switchLayoutParameters);
			this.setBackgroundColor (0x00000000);			
			
		// The styleable array stays open until the overlay drawable has been read from it below.
		typedArrayReferences.recycle();
		
		// Add our screen elements to the layout.
		wrapper.addView(mTextViewOn);
		wrapper.addView(mTextViewOff);
		wrapper.addView(thumbViewHost);
		
		
		// Set some display parameters to the horizontal scroll view.
		APIDependency.setOverScrollMode(mHorizontalScrollView, APIDependency.OverscrollMode.NEVER);
		mHorizontalScrollView.setVerticalFadingEdgeEnabled (false);
		mHorizontalScrollView.setHorizontalFadingEdgeEnabled (false);
		mHorizontalScrollView.setFadingEdgeLength(0);
		mHorizontalScrollView.setVerticalFadingEdgeEnabled (false);
		mHorizontalScrollView.setHorizontalScrollBarEnabled (false);
		mHorizontalScrollView.setOnTouchListener (new OnTouchListener(){
			@Override public boolean onTouch(View view, MotionEvent event) {
				return SwitchButton.this.onTouchHorizontalScroll(event);
			}
		});
		
		
		// Attach the wrapper to the scroll view, and attach the scroll view to our layout.
		mHorizontalScrollView.addView (wrapper);
		this.addView(mHorizontalScrollView);
		
		mOverlayHost = new FrameLayout (ctx);
		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams (w, h);
			overlayLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
		mOverlayHost.setLayoutParams (overlayLayoutParams);
		// An overlay given through the styleable (index 2) takes precedence; the theme's overlay
		// is the fallback.
		APIDependency.setBackgroundDrawable(mOverlayHost, ctx.getResources().getDrawable(typedArray.getResourceId (2, overlayResourceId)));
		this.addView(mOverlayHost);
		
		// The switch and its scroll view share one touch handler, so a drag on either settles the
		// state.
		this.setOnTouchListener(new OnTouchListener(){
			@Override public boolean onTouch(View view, MotionEvent event) {
				return SwitchButton.this.onTouchHorizontalScroll(event);
			}
		});
		
		typedArray.recycle();
	}
	
	public final void setOverlayHostResourceId (int id) {
		APIDependency.setBackgroundDrawable(mOverlayHost, this.getContext().getResources().getDrawable(id));
	}
			
	
	//--------------------------------------------------------------------------------------------------
	// View Interface
	//--------------------------------------------------------------------------------------------------
	
	@Override
	public boolean onPreDraw () {
		// A state pending from setState is applied once, at the first draw after the call.
		if (mForceUpdate) {
			if (mState == ON) {
				mHorizontalScrollView.pageScroll (View.FOCUS_LEFT);
			}
			else {
				mHorizontalScrollView.pageScroll (View.FOCUS_RIGHT);
			}
			mForceUpdate = false;
		}
		
		// Removed on every call, so this listener acts at most once per registration made by
		// setState.
		this.getViewTreeObserver().removeOnPreDrawListener(this);
		
		// Returning true lets the current draw proceed.
		return true;
	}

	@Override
	public void onGlobalLayout () {		
		// A switch that is not visible keeps its pending state until a layout happens while it is
		// visible. This listener is not removed here; once the flag clears, it does nothing.
		if (this.getVisibility() == View.VISIBLE && mForceUpdate) {
			if (mState == ON) {
				mHorizontalScrollView.pageScroll (View.FOCUS_LEFT);
			}
			else {
				mHorizontalScrollView.pageScroll (View.FOCUS_RIGHT);
			}
			mForceUpdate = false;
		}
	}
	
	@Override
	public void onClick (View v) {		
		switch (v.getId()) {
			// Tapping a side switches to the other state: the off text sets ON and the on text
			// sets OFF. The thumb toggles.
			case R.id.switch_button_off_view: {
				this.switchState(ON);
				break;
			}
			
			case R.id.switch_button_on_view: {
				this.switchState(OFF);
				break;
			}
			
			case R.id.switch_button_thumb_handle:
			case R.id.switch_button_thumb_view: {
				changeSwitchStateOnScrool();
				break;
			}
		}
	}
	
	
	//--------------------------------------------------------------------------------------------------
	// Public Interface
	//--------------------------------------------------------------------------------------------------
	
	/**
	 * Sets the button state.
	 *
	 * @param state the button state
	 */
	public void setState (boolean state) {		
		// Scrolling may have no effect before layout, so the flag and both listeners apply the
		// state again once the view is laid out or drawn.
		mForceUpdate = true;
		// Jumps without animation, unlike user-driven changes. The listener is not notified.
		mHorizontalScrollView.setSmoothScrollingEnabled(false);
		if (mTextViewOff != null && mTextViewOn != null) {			
			mState = state;			
			
			if (state == ON) {
				mHorizontalScrollView.pageScroll (View.FOCUS_LEFT);
			}
			else {
				mHorizontalScrollView.pageScroll (View.FOCUS_RIGHT);
			}
		}
		this.getViewTreeObserver().addOnPreDrawListener(this);
		this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	/**
	 * Gets the button state.
	 *
	 * @return the button state
	 */
	public boolean getState () {
		return mState;
	}
	
	/**
	 * Attaches the OnStateChangeListener that will be notified when the switch button state changes.
	 *
	 * @param listener the listener to be notified when the button state changes
	 * @param data the client data object to be forwarded to the notified listeners
	 */
	public final void setOnStateChangedListener (OnStateChangedListener listener, Object data) {
		mListener = listener;
		mData = data;
	}
	
	
	//--------------------------------------------------------------------------------------------------
	// Private Interface
	//--------------------------------------------------------------------------------------------------
	
	/**
	 * Handles the touch event of the inner horizontal scroll view.
	 *
	 * @param evt the touch event object
	 * @return boolean a flag indicating whether the event has been consumed, or not
	 */
	private final boolean onTouchHorizontalScroll (MotionEvent evt) {
		boolean rc = false;
		
		if (evt != null) {		
			final int type = evt.getAction();			
			// The pointer index is taken from the action bits, so a secondary-pointer event reads
			// its own pointer.
			final int ptrIndex = (type&MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int ptrId = evt.getPointerId(ptrIndex);

			switch (type&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {			
					// Settle the switch on the side the touch moved towards, then reset the tracking.
					if (ptrId != POINTER_INVALID) {	
						// A drag to the right settles ON and anything else settles OFF. Equal
						// positions, such as an up with no move, settle OFF.
						if (mTouchX > mFirstTouchX) {
							switchState(true);
						}
						else {
							switchState(false);
						}
						
						// Resetting lets the next MOVE record a fresh origin.
						mTouchX = POINTER_INVALID;
						mFirstTouchX = POINTER_INVALID;
						// Only the end of a tracked gesture is consumed. Moves still reach the
						// scroll view for dragging, but its own handling of the release is
						// skipped.
						rc = true;
					}
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					// Retrieve the current touch event's x-axis coordinate.
					if (ptrId != POINTER_INVALID) {
						mTouchX = (int)evt.getX(ptrIndex);
						
						// Update the internal x-axis position and origin (when not defined).						
						if (mFirstTouchX == POINTER_INVALID) {
							mFirstTouchX = mTouchX;
						}
					}
					break;
				}

				default: {	
					break;
				}
			}			
		}
		
		// Only the end of a tracked touch consumes the event.
		return rc;			
	}
	
	private void changeSwitchStateOnScrool() {
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		
		// Flips the state whatever the current scroll position, then notifies the listener.
		mState ^= true;
		
		if (mState == ON) {
			mHorizontalScrollView.pageScroll (View.FOCUS_LEFT);
		}
		else {
			mHorizontalScrollView.pageScroll (View.FOCUS_RIGHT);
		}
		
		if (mListener != null) {
			mListener.onStateChanged(mData, mState);
		}
	}
	
	private final void switchState (final boolean state) {
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		
		if (mTextViewOff != null && mTextViewOn != null) {			
			// The listener is notified even when the state does not change.
			mState = state;			
			
			if (state == ON) {
				mHorizontalScrollView.pageScroll (View.FOCUS_LEFT);
			}
			else {
				mHorizontalScrollView.pageScroll (View.FOCUS_RIGHT);
			}
			
			if (mListener != null) {
				mListener.onStateChanged(mData, mState);
			}
		}
	}
	
	
	//--------------------------------------------------------------------------------------------------
	// OnStateChangeListener
	//--------------------------------------------------------------------------------------------------
	
	public static interface OnStateChangedListener {
		/**
		 * Method called whenever the switch button state changes.
		 *
		 * @param data the client data object given along with the listener
		 * @param newState the switch button new state
		 */
		public void onStateChanged (Object data, boolean newState);
	}
}
