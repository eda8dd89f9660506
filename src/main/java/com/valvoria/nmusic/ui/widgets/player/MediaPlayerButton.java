/*
 * A NinePatchButton subclass that adds no behaviour of its own; its single constructor passes the
 * context and XML attributes straight to the parent.
 */
package com.valvoria.nmusic.ui.widgets.player;

import android.content.Context;
import android.util.AttributeSet;

import com.valvoria.ui.widgets.NinePatchButton;

public class MediaPlayerButton extends NinePatchButton
{
    public MediaPlayerButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
