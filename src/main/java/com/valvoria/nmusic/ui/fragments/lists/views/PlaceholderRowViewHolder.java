/*
 * Supplies an empty list row: a bare FrameLayout that fills a slot, shows nothing and ignores the
 * item it is bound to.
 */
package com.valvoria.nmusic.ui.fragments.lists.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.ViewHolder;

public class PlaceholderRowViewHolder extends ViewHolder<MusicObject> {

    public PlaceholderRowViewHolder(Context c) {
        super(c, null);
    }

    @Override
    protected View inflate(Context c, Object params) {
        return new FrameLayout(c);
    }

    @Override
    public View recycle(Context c, int index, MusicObject data) {
        // The data is ignored; the same empty view is returned for every position.
        return mView;
    }
}
