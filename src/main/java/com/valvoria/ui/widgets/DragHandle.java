/*
 * Builds a sort handle: a frame holding one centered image whose picture switches between two
 * drawables taken from the current theme, one for the normal look and one for pressed. The image
 * copies the frame's state, so pressing anywhere on the frame shows the pressed drawable. The
 * image's size comes from the layout's DragHandle attributes.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

import pt.sapo.mobile.android.musicbox.R;

public class DragHandle extends FrameLayout {
    
    public DragHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        final android.widget.ImageView imageView = new android.widget.ImageView(context);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragHandle );
        // The constructor takes width then height, so index 1 is the width and index 0 is the
        // height; either one is 0 pixels when the attribute is missing.
        imageView.setLayoutParams( new FrameLayout.LayoutParams(a.getDimensionPixelSize(1, 0), 
                a.getDimensionPixelSize(0, 0), Gravity.CENTER ));
         
        // These are resolved against the context's theme, and the result keeps the order of this
        // array: index 0 is the normal image and index 1 is the pressed one.
        TypedArray ta = context.obtainStyledAttributes( new int[] {
                R.attr.ldh_mobile_sort_handle_btn,
                R.attr.ldh_mobile_sort_handle_btn_pressed
        } );
        
        Drawable upd = context.getResources().getDrawable( ta.getResourceId(0, 0) );
        Drawable pd = context.getResources().getDrawable( ta.getResourceId(1, 0) );
         
        StateListDrawable states = new StateListDrawable();
        // A state list uses the first entry that matches, in the order added; the negated entry
        // matches any state that is not pressed, so the pressed entry is reached only while
        // pressed.
        states.addState(new int[]{-android.R.attr.state_pressed}, upd);
        states.addState(new int[] {android.R.attr.state_pressed}, pd);
         
        imageView.setImageDrawable(states);
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        
        // Without this the image would never enter the pressed state itself, so the state list
        // would not change when the frame is touched.
        imageView.setDuplicateParentStateEnabled( true );        
        
        a.recycle();
        ta.recycle();
        
        addView(imageView);
    }
}
