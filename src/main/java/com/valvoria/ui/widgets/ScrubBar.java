package com.valvoria.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SeekBar whose background id comes from a static field that every instance shares.
 */
public class ScrubBar extends SeekBar {  
	
	
	//---------------------------------------------------------------//
	//-- Constants
	//---------------------------------------------------------------//
	
	/** The background rectangle id. */
	public static int SCRUB_BAR_BACKGROUND_DRAWABLE_ID = 0;
	
	
	//---------------------------------------------------------------//
	//-- Constructor
	//---------------------------------------------------------------//
	
	/**
	 * Instantiates a new scrub bar from xml.
	 *
	 * @param ctx the application context
	 * @param attrs the attribute set from which the scrub bar was defined
	 */
	public ScrubBar (Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	
	//---------------------------------------------------------------//
	//-- Background/Foreground
	//---------------------------------------------------------------//
	
	@Override
	protected int getBackgroundDrawableId () {
		// This reads the static field on every call, so assigning SCRUB_BAR_BACKGROUND_DRAWABLE_ID
		// changes the id for every ScrubBar that asks afterwards. It starts at 0.
		return SCRUB_BAR_BACKGROUND_DRAWABLE_ID;
	}
}
