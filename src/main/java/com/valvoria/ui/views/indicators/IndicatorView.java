/*
 * Image views that show one of several theme-defined images, switched by image level: each theme
 * attribute in the array a subclass passes becomes one level, and the view starts at level 0.
 */
package com.valvoria.ui.views.indicators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IndicatorView extends ImageView {
    // Rating and popularity indicator views inherit from this class
    
    public IndicatorView(Context context, int[] indicators) {
        super(context);
        
        setLevelListDrawable(context, this, indicators, 0);
    }
    
    public IndicatorView(Context context, AttributeSet attrs, int[] indicators) {
        super(context, attrs);
        
        setLevelListDrawable(context, this, indicators, 0);
    }
    
    /**
     * Level i shows the drawable the current theme assigns to indicators[i]; an attribute the
     * theme leaves unset still gets its level with no image, so level numbers always match array
     * positions.
     */
    private static final void setLevelListDrawable(Context context, ImageView imageView, int[] indicators, int initialIndicatorIndex) {
        LevelListDrawable levelListDrawable = new LevelListDrawable();
        
        TypedArray a = context.obtainStyledAttributes(indicators);
        
        for (int i = 0 ; i < indicators.length ; ++i) {
            int mStateActive = a.getResourceId(i,0);
            
            if (mStateActive != 0) {
                levelListDrawable.addLevel(i, i, context.getResources().getDrawable(mStateActive));
                
            } else {
                levelListDrawable.addLevel(i, i, null);
            }
        }
        
        a.recycle();
        
        imageView.setImageDrawable(levelListDrawable);
        imageView.setImageLevel(initialIndicatorIndex);
    }
}
