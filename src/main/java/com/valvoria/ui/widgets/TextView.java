package com.valvoria.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the text upper-cased through a transformation; the text itself is kept.
	 */
	public final void setAllCapsTransformation( boolean allCaps ) {
		setAllCaps( allCaps );
	}
}
