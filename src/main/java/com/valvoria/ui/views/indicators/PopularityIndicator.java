/*
 * A popularity indicator with eleven levels, 0 through 10, each drawn with the image the theme
 * gives the matching attribute.
 */
package com.valvoria.ui.views.indicators;

import android.content.Context;
import android.util.AttributeSet;

import pt.sapo.mobile.android.musicbox.R;

public class PopularityIndicator extends IndicatorView {
    
    /**
     * Array position is the level number, so the first entry is level 0 and the last is level 10.
     */
    protected static final int[] INDICATORS = { R.attr.pi_popularity_indicator,
                                               R.attr.pi_popularity_indicator_i,
                                               R.attr.pi_popularity_indicator_ii,
                                               R.attr.pi_popularity_indicator_iii,
                                               R.attr.pi_popularity_indicator_iv,
                                               R.attr.pi_popularity_indicator_v,
                                               R.attr.pi_popularity_indicator_vi,
                                               R.attr.pi_popularity_indicator_vii,
                                               R.attr.pi_popularity_indicator_viii,
                                               R.attr.pi_popularity_indicator_ix,
                                               R.attr.pi_popularity_indicator_x };
    
    public PopularityIndicator(Context context) {
        super(context, INDICATORS);
    }
    
    // This constructor has the same API as ImageView
    public PopularityIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, INDICATORS);
    }
    
    /**
     * Passes the value straight to the image level with no range check, so 7 shows the eighth
     * attribute's image and a value above 10 matches no level.
     */
    public final void setLevel(int indicator) {
        setImageLevel(indicator);
    }
}
