/*
 * Wraps a centered image in a frame whose size and picture come from the layout's ImageButton
 * attributes. The image copies the frame's pressed and other states, so a state-aware drawable
 * reacts to touches anywhere on the button.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

import pt.sapo.mobile.android.musicbox.R;

public class ImageButton extends FrameLayout {

    private final android.widget.ImageView mImageView;
    
	public ImageButton(Context context) {
		this(context, null);
	}
	
	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new android.widget.ImageView(context);
		// -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the frame wraps its width and fills its
		// parent's height.
		setLayoutParams(new FrameLayout.LayoutParams(-2, -1, Gravity.CENTER));
		addView(mImageView);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButton );
		// Index 2 gives the width and index 0 the height, each 0 when missing; index 1 gives the
		// image resource, which is 0 when missing.
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(a.getDimensionPixelSize(2, 0), 
				a.getDimensionPixelSize( 0, 0 ), Gravity.CENTER));
		mImageView.setImageResource(a.getResourceId(1, 0));
		mImageView.setDuplicateParentStateEnabled( true );
		mImageView.setScaleType( ScaleType.CENTER_INSIDE );
		a.recycle();
	}
	
	public void setImageResource( int res ) {
		mImageView.setImageResource( res );
	}
}
