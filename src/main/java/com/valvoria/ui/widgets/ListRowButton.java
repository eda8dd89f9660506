/*
 * SmallButton subclass whose getHorizontalMarginSize value comes from the theme's
 * content_horizontal_margin dimension.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pt.sapo.mobile.android.musicbox.R;

public class ListRowButton extends SmallButton {

    public ListRowButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected int getHorizontalMarginSize(Context context) {

        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.content_horizontal_margin});

        // Falls back to 0 px when the theme lacks the attribute; the value is read before
        // recycling because the array must not be used after recycle.
        int padding = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        return padding;

    }

}
