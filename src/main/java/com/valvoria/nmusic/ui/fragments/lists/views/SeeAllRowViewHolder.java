/*
 * Builds a "see all" list row whose button shows the caller's text. One click listener is shared
 * by the button and the whole row, and the row's height comes from the current theme rather than
 * the layout file.
 */
package com.valvoria.nmusic.ui.fragments.lists.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.ViewHolder;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllRowViewHolder extends ViewHolder<MusicObject> {

    public SeeAllRowViewHolder(Context c, View.OnClickListener listener, String text) {
        super(c, null);
        Button button = (Button) mView.findViewById(R.id.button_see_all);
        button.setOnClickListener(listener);
        button.setText(text);
        // Giving the row the same listener means a tap outside the button triggers the same
        // action.
        mView.setOnClickListener(listener);
    }

    @Override
    protected View inflate(Context c, Object params) {
        View view = LayoutInflater.from(c).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_VIEW_SEE_ALL_ROW), null);
        // Reads the row height from the theme attribute; if the theme doesn't define it,
        // getDimensionPixelSize falls back to 0.
        TypedArray typedArray = c.obtainStyledAttributes(new int[] {R.attr.list_view_item_height});
        // The layout is inflated without a parent, so its root's own layout parameters are not
        // applied; setting AbsListView.LayoutParams here gives the list full width and the themed
        // height.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, typedArray.getDimensionPixelSize(0, 0)));
        typedArray.recycle();
        return view;
    }

    @Override
    public View recycle(Context c, int index, MusicObject data) {
        return mView;
    }
}
