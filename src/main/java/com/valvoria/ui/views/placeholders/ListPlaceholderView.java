/*
 * A borderless placeholder with a fixed icon and caller-supplied text, which setText(String) can
 * replace at any time.
 */
package com.valvoria.ui.views.placeholders;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import pt.sapo.mobile.android.musicbox.R;

public class ListPlaceholderView extends AbstractPlaceholderView {
    
    protected String mText;
    
    public ListPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // mText is still null when the superclass constructor asks for text, so nothing is set
        // there; the text is applied here, defaulting to an empty string.
        init(context, "");
    }
    
    public ListPlaceholderView(Context context) {
        super(context);
        
        init(context, "");
    }
    
    public ListPlaceholderView(Context context, String text) {
        super(context);
        
        init(context, text);
    }
    
    private void init(Context context, String text) {
        mText = text;
        super.setText();
    }
    
    public void setText(String text) {
        mText = text;
        super.setText();
    }
    
    @Override
    protected boolean hasDashedBorder() {
        return false;
    }
    
    @Override
    protected String getText(Resources resources) {
        // Returned as stored; a null here leaves the text view unchanged.
        return mText;
    }
    
    @Override
    protected int getImageAttrId() {
        return R.attr.bsib_mobile_blank_slate_synced_icon;
    }
}
