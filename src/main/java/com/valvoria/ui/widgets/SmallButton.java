package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import pt.sapo.mobile.android.musicbox.R;

/**
 * The Class SmallButton.
 */
public class SmallButton extends FrameLayout {
	
	/** The associated nine-patch button. */
	private final NinePatchButton mNinePatchButton;
	
	
	//---------------------------------------------------------------------------------//
	//-- Constructor
	//---------------------------------------------------------------------------------//
	
	/**
	 * Instantiates a new small button from xml.
	 *
	 * @param ctx the application context
	 * @param attrs the attribute set from which the button was defined
	 */
	public SmallButton (final Context ctx, final AttributeSet attrs) {
		super(ctx, attrs);
		
		// Obtain the image size and source from the styled attributes.
		final TypedArray typedArrayWidth = ctx.obtainStyledAttributes(attrs, R.styleable.SmallButton);		
			// The indices are positions in R.styleable.SmallButton. An absent attribute yields 0,
			// which gives a zero width, height or image id.
			int layoutWidth = typedArrayWidth.getDimensionPixelSize (2, 0);
			int layoutHeight = typedArrayWidth.getDimensionPixelSize (0, 0);
			int imageResourceId = typedArrayWidth.getResourceId (1, 0);
		// Recycled only after all three values have been copied out, because the array cannot be
		// read once recycled.
		typedArrayWidth.recycle();
		
		// Instantiate the NinePatchButton.
		mNinePatchButton = new NinePatchButton (ctx, attrs);
		// The inner button's state drawables follow the pressed and focused state of this frame
		// rather than its own.
		mNinePatchButton.setDuplicateParentStateEnabled(true);
		
		// Set the image and the themed background.
		{
			// Initialize the background array.
			final TypedArray typedArrayBkg = ctx.obtainStyledAttributes(new int[] {
				R.attr.mg_selector_mobile_details_btn_bkg
			});
			final int[] stateListResourceIds = {
				typedArrayBkg.getResourceId(0, 0)
			};
			
			// Set the new image and background resources.
			mNinePatchButton.setImageResource(imageResourceId);
			// This sets the background on the inner button directly. This class's
			// setBackgroundResource also forwards there, so the frame itself never receives this
			// background.
			mNinePatchButton.setBackgroundResource(stateListResourceIds[0]);
			typedArrayBkg.recycle();
		}		
		
		// Fetch the horizontal margin size.
		final int halfPadding = this.getHorizontalMarginSize (ctx);
		
		// The button has been configured with a margin value.
		if (halfPadding > 0) {			
			// Create the layout parameters for the button.
			LayoutParams lParams = new LayoutParams (
				layoutWidth,
				layoutHeight,
				Gravity.CENTER
			);
			
			// Adjust the margin properties when necessary.
			lParams.setMargins(
				halfPadding,
				0,
				halfPadding,
				0
			);
			
			// Define the button's layout parameters.
			mNinePatchButton.setLayoutParams(lParams);
		}
		
		// No margin value has been specified.
		else {
			// Without a margin, the inner button takes the layout_width and layout_height written
			// for this view in XML instead of the styleable sizes.
			TypedArray a = ctx.obtainStyledAttributes (attrs, new int[] {
				android.R.attr.layout_width, android.R.attr.layout_height
			});
				int w = a.getLayoutDimension(0, 0);
				int h = a.getLayoutDimension(1, 0);
			a.recycle();
			
			// Create the layout parameters for the button.
			LayoutParams lParams = new LayoutParams (w, h, Gravity.CENTER);
			
			// Define the button's layout parameters.
			mNinePatchButton.setLayoutParams (lParams);
		}
		
		// Attach the button instance to this layout.
		this.addView (mNinePatchButton);
	}	
	
	
	//---------------------------------------------------------------------------------//
	//-- Protected Interface
	//---------------------------------------------------------------------------------//
	
	/**
	 * Gets the horizontal margin size imposed to the element, in pixels.
	 *
	 * @param ctx the application context
	 * @return int the horizontal margin size
	 */
	protected int getHorizontalMarginSize (Context ctx) {
		// Returning 0 selects the branch without margins. A subclass returns a positive pixel
		// value to get equal left and right margins.
		return 0;
	}
	
	//---------------------------------------------------------------------------------//
	//-- Public Interface
	//---------------------------------------------------------------------------------//	
	
	/**
	 * Sets the new background resource according to the id provided.
	 *
	 * @param id the background resource id
	 */
	@Override
	public void setBackgroundResource (int id) {
		// Forwards to the inner button, so the frame's own background stays unchanged.
		mNinePatchButton.setBackgroundResource (id);
	}
	
	/**
	 * Sets the new image resource according to the id provided.
	 *
	 * @param id the image resource id
	 */
	public void setImageResource (int id) {
		mNinePatchButton.setImageResource (id);
	}	
}
