/*
 * Wraps a platform image view in a frame so the image can be given a fixed size from layout
 * attributes and centered within the frame. The three attribute values are read and the typed
 * array is recycled before the child is built. The picture and size can be changed later through
 * the setters, which forward to the child.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

import pt.sapo.mobile.android.musicbox.R;

public class ImageView extends FrameLayout {

    private final android.widget.ImageView mImageView;

    public ImageView( Context context, AttributeSet attrs ) {
        
        super( context, attrs );
        
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.ImageView );

        // Width is at index 2, height at index 0 and the image resource at index 1; each is 0 when
        // its attribute is missing.
        int imageWidth = a.getDimensionPixelSize( 2, 0 );
        int imageHeight = a.getDimensionPixelSize( 0, 0 );
        int imageResourceId = a.getResourceId( 1, 0 );

        a.recycle();

        /* Create the ImageView */
        mImageView = new android.widget.ImageView( context );
        mImageView.setDuplicateParentStateEnabled( true );
        mImageView.setImageResource( imageResourceId );
        // Scales the picture so it covers the whole width by height box while keeping its aspect
        // ratio, and cuts off whatever overflows.
        mImageView.setScaleType( ScaleType.CENTER_CROP );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( imageWidth,
                imageHeight );
        params.gravity = Gravity.CENTER;
        mImageView.setLayoutParams( params );
        addView( mImageView );
    }
    
    public void setImageResource( int resid ) {
        mImageView.setImageResource( resid );
    }
    
    public void setImageDrawable( Drawable drawable ) {
        mImageView.setImageDrawable( drawable );
    }
    
    public void setImageSize( int width, int height ) {
        // New params replace the old ones completely, so gravity has to be set again here or the
        // child would no longer be centered.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( width, height );
        params.gravity = Gravity.CENTER;
        mImageView.setLayoutParams( params );
    }  
}
