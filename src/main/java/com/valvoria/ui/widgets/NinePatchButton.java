/*
 * ImageView that takes its icon from XML attributes, mirrors its parent's pressed or selected
 * state, and scales the icon down to fit inside its bounds without enlarging it.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pt.sapo.mobile.android.musicbox.R;

public class NinePatchButton extends android.widget.ImageView {

    public NinePatchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDuplicateParentStateEnabled(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NinePatchButton);
        // Reads index 1 of the NinePatchButton styleable; when it is absent the value is 0 and no
        // image is set.
        int iconID = typedArray.getResourceId(1, 0);
        if (iconID != 0) {
            setImageResource(iconID);
        }
        setScaleType(ScaleType.CENTER_INSIDE);
        typedArray.recycle();

    }
}
