/*
 * Subclass of SmallButton that only passes its constructor arguments through.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class HeaderButton extends SmallButton {
    public HeaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
