/*
 * Holds an entry's fixed id, title and icon; the overflow adapters in this package read these
 * protected fields directly to fill their rows.
 */
package com.valvoria.nmusic.ui.widgets.menu;

import android.graphics.drawable.Drawable;

public class OverflowEntry {
	/*
	 * Fields
	 */
	protected final int mId;
	protected final String mTitle;
	protected final Drawable mIconDrawable;
	
	/*
	 * Constructor
	 */
	public OverflowEntry(
			int id,
			String title,
			Drawable iconDrawable
	) {
		mId = id;
		mTitle = title;
		mIconDrawable = iconDrawable;
	}
}
