/*
 * A centered vertical layout showing an icon above a message, used as a blank-state placeholder.
 * Construction inflates the shared placeholder layout into this view, then asks the subclass
 * whether to draw a dashed border, which theme attribute gives the icon and what text to show,
 * mostly keyed off the stored music object type. These hooks run inside the superclass
 * constructor, before any subclass field initializer or constructor body, so subclass fields are
 * still unset when they are first called.
 */
package com.valvoria.ui.views.placeholders;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.widgets.TextView;

import pt.sapo.mobile.android.musicbox.R;

public abstract class AbstractPlaceholderView extends LinearLayout {
    
    protected MusicObjectType mMusicObjectType;
    
    protected TextView mTextView;
    protected ImageView mImageView;
    
    public AbstractPlaceholderView(Context context) {
        super(context);
        
        init(context, MusicObjectType.INVALID_OBJECT_TYPE);
    }
    
    // This constructor has the same API as LinearLayout
    public AbstractPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, MusicObjectType.INVALID_OBJECT_TYPE);
    }
    
    public AbstractPlaceholderView(Context context, MusicObjectType musicObjectType) {
        super(context);
        
        init(context, musicObjectType);
    }
    
    private void init(Context context, MusicObjectType musicObjectType) {
        // Set first because the hooks called below read it; the one- and two-argument constructors
        // pass INVALID_OBJECT_TYPE.
        mMusicObjectType = musicObjectType;
        
        // Inflate content of abstract placeholder view
        LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.PLACEHOLDER_VIEW), this, true);
        
        if(hasDashedBorder()) setBackgroundDrawable(getResources().getDrawable(R.drawable.placeholder_border));
        
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        
        // Set padding according to theme
        TypedArray a = context.obtainStyledAttributes( new int[] { R.attr.content_horizontal_margin,
                                                                   R.attr.content_vertical_margin } );
        
        int horizontalMargin = a.getDimensionPixelSize(0, 0);
        int verticalMargin = a.getDimensionPixelSize(1, 0);
        
        a.recycle();
        
        // Theme margins become the padding on all four sides; an unset attribute gives 0.
        setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        
        // Find child views of this widget
        mTextView = (TextView)findViewById(R.id.text_view_placeholder);
        mImageView = (ImageView)findViewById(R.id.image_view_placeholder);
        
        // Set this view's icon
        if (getImageAttrId() != 0) {
            a = context.obtainStyledAttributes( new int[] { getImageAttrId() });
            int resourceId = a.getResourceId(0, 0);
            a.recycle();
            
            mImageView.setImageResource(resourceId);
        }
        
        setText();
    }
    
    /**
     * Only the text is refreshed; the icon chosen at construction stays until setIconResourceId
     * replaces it.
     */
    public void setMusicObjectType(MusicObjectType musicObjectType) {
        mMusicObjectType = musicObjectType;
        setText();
    }
    
    public void setIconResourceId(int resId) {
        mImageView.setImageResource(resId);
    }
    
    // Set this view's text
    protected void setText() {
        // A null text leaves the current text untouched, while an empty string clears it.
        String text = getText(getResources());
        if (text != null) mTextView.setText(text);
    }
    
    /**
     * @returns a string containing the placeholder view's text
     */
    protected abstract String getText(Resources resources);
    
    /**
     * @returns an attribute id referencing the placeholder view's icon
     */
    protected abstract int getImageAttrId();
    
    /**
     * @returns a boolean value indicating whether the placeholder view has a dashed border
     */
    protected abstract boolean hasDashedBorder();
}
