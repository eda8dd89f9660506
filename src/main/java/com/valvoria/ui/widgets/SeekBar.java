package com.valvoria.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SeekBar whose progress drawable is the theme's layer list, whose id getBackgroundDrawableId
 * gives (Application sets it per theme and density). An id of 0 keeps the style's drawable.
 */
public class SeekBar extends android.widget.SeekBar {

	/** The theme's seek bar layer list id, set by Application. */
	public static int SEEK_BAR_BACKGROUND_DRAWABLE_ID = 0;

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		final int id = getBackgroundDrawableId();
		if( id != 0 )
			setProgressDrawable( context.getResources().getDrawable( id ) );
	}

	protected int getBackgroundDrawableId() {
		return SEEK_BAR_BACKGROUND_DRAWABLE_ID;
	}
}
