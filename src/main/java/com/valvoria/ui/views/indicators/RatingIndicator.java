/*
 * A rating indicator with six levels, 0 through 5, each shown with the image the theme assigns to
 * the matching attribute; callers pick the level through setImageLevel, as no setter of its own is
 * defined.
 */
package com.valvoria.ui.views.indicators;

import android.content.Context;
import android.util.AttributeSet;

import pt.sapo.mobile.android.musicbox.R;

public class RatingIndicator extends IndicatorView {
    
    /**
     * Position in this array is the level number.
     */
    protected static final int[] INDICATORS = { R.attr.ri_rating_indicator,
                                               R.attr.ri_rating_indicator_i,
                                               R.attr.ri_rating_indicator_ii,
                                               R.attr.ri_rating_indicator_iii,
                                               R.attr.ri_rating_indicator_iv,
                                               R.attr.ri_rating_indicator_v };
    
    public RatingIndicator(Context context) {
        super(context, INDICATORS);
    }
    
    // This constructor has the same API as ImageView
    public RatingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, INDICATORS);
    }
}
