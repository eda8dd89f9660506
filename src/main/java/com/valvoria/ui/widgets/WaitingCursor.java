/*
 * Shows a looping frame animation built from theme attributes, centred in the view, and can swap
 * it for a static alternative drawable. loadAnimationDrawable resolves each attribute and spreads
 * one second over the frames. The constructors install the result as the image, onLayout keeps
 * both drawables centred at the animation's intrinsic size, and setUseAlternativeDrawable chooses
 * which one is shown.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import pt.sapo.mobile.android.musicbox.R;

/**
 * The Class WaitingCursor.
 */
public class WaitingCursor extends ImageView {

	/**
	 * These are theme attributes, not drawable ids; loadAnimationDrawable resolves them against
	 * the context's theme, and their order is the frame order.
	 */
	public static final int[] DEFAULT_ICONS = {
		R.attr.ic_mobile_activity_indicator_i,
		R.attr.ic_mobile_activity_indicator_ii,
		R.attr.ic_mobile_activity_indicator_iii,
		R.attr.ic_mobile_activity_indicator_iv,
		R.attr.ic_mobile_activity_indicator_v,
		R.attr.ic_mobile_activity_indicator_vi,
		R.attr.ic_mobile_activity_indicator_vii,
		R.attr.ic_mobile_activity_indicator_viii,
		R.attr.ic_mobile_activity_indicator_ix,
		R.attr.ic_mobile_activity_indicator_x,
		R.attr.ic_mobile_activity_indicator_xi,
		R.attr.ic_mobile_activity_indicator_xii,
	};
	
	/** The alternative drawable used in the case we do not want to animate the cursor. */
	private Drawable mIconDrawable = null;
	
	/** Flag indicating whether we should use the alternative drawable, or not. */
	private boolean mUseAlternativeDrawable = false;
	
	/** The animation drawable. */
	private final AnimationDrawable mAnimationDrawable;

	
	//--------------------------------------------------------------------------
	//-- Constructors
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor for class WaitingCursor
	 * 
	 * @param context the application context
	 * @param attrs the attribute set from which the cursor was defined
	 */

	public WaitingCursor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAnimationDrawable = WaitingCursor.loadAnimationDrawable (context, DEFAULT_ICONS);
		this.setImageDrawable(mAnimationDrawable);
	}

	public WaitingCursor (Context context, int[] icons) {
		// The null attribute set means no XML attributes apply; icons must be non-empty, or the
		// frame-duration division throws ArithmeticException.
		super (context, null);
		mAnimationDrawable = WaitingCursor.loadAnimationDrawable (context, icons);
		this.setImageDrawable (mAnimationDrawable);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Centres at intrinsic size: a 100-pixel view with a 40-pixel frame gives left 30 and
		// right 70. Right comes from the leftover margin, so a 101-pixel view gives 30 to 71, one
		// pixel wider.
		final int left = (this.getWidth() - mAnimationDrawable.getIntrinsicWidth()) / 2;
		final int top = (this.getHeight() - mAnimationDrawable.getIntrinsicHeight()) / 2;
		final int right = this.getWidth() - ((this.getWidth() - mAnimationDrawable.getIntrinsicWidth()) / 2);
		final int bottom = this.getHeight() - ((this.getHeight() - mAnimationDrawable.getIntrinsicHeight()) / 2);

		mAnimationDrawable.setBounds(left, top, right, bottom);		
		// The alternative shares the animation's bounds, so switching between them does not move
		// the image.
		if (mIconDrawable != null)
			mIconDrawable.setBounds(mAnimationDrawable.getBounds());
	}
	
	public final void setAlternativeDrawable (Drawable alternative) {
		mIconDrawable = alternative;
		if (mIconDrawable != null) {
			// Copies the bounds now, because onLayout only updates them on the next layout pass.
			mIconDrawable.setBounds(mAnimationDrawable.getBounds());
		}
	}
	
	public final void setUseAlternativeDrawable (boolean useAlternative) {
		// Only an actual change of the flag swaps the image drawable.
		if (mUseAlternativeDrawable != useAlternative) {
			mUseAlternativeDrawable = useAlternative;
			if (mUseAlternativeDrawable) {
				this.setImageDrawable(mIconDrawable);
			} else {
				this.setImageDrawable(mAnimationDrawable);
			}
		}
	}
	
	public final boolean isDrawingAlternativeDrawable () {
		return mUseAlternativeDrawable;
	}
	
	public final AnimationDrawable getAnimationDrawable () {
		return mAnimationDrawable;
	}
	
	public final Drawable getCurrentDrawable() {
		return mUseAlternativeDrawable ? mIconDrawable : mAnimationDrawable;
	}
	
	//--------------------------------------------------------------------------
	//-- Static Interface
	//--------------------------------------------------------------------------	
	
	public static final AnimationDrawable loadAnimationDrawable (Context ctx, int[] icons) {
		// Assemble the sequence drawable that will be used for our waiting cursor.
		final TypedArray array = ctx.obtainStyledAttributes (icons);
		// Integer division spreads one second over the frames: 12 frames give 83 ms each, so one
		// cycle lasts 996 ms.
		final int frameDuration = 1000 / icons.length;
		
		// Create the synthetic animation drawable.
		final AnimationDrawable rc = new AnimationDrawable();
		for (int i = 0; i < icons.length; i++) {
			rc.addFrame(
				ctx.getResources().getDrawable(array.getResourceId(i, 0)),
				frameDuration
			);
		}
		// Loops back to the first frame after the last instead of stopping.
		rc.setOneShot(false);
		// Recycled only after every resource id has been read, because the array must not be used
		// once it is recycled.
		array.recycle();
				
		// Return the synthetic animation drawable instance.
		return rc;
	}	
}
