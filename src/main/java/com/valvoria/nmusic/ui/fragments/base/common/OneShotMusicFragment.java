/*
 * Base class for pages whose content is built in one pass on each view creation. onCreateView
 * hands the subclass the saved state when present, otherwise the fragment arguments. It then
 * paints the returned page with the colour referenced by the theme attribute from
 * getBackgroundColorAttrId.
 */
package com.valvoria.nmusic.ui.fragments.base.common;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.APIDependency;

import pt.sapo.mobile.android.musicbox.R;

public abstract class OneShotMusicFragment<D extends MusicObject> extends MusicFragment<D> {

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onCreateView()"));

        /* Initialize on one-shot views and dispatch item must be loaded or avoided in that case */
        Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        ViewGroup page = onCreatePageContentView(inflater, container, bundle);

        /* Prepare background, recycle it then return the page layout */
        TypedArray background = getActivity().obtainStyledAttributes(new int[]{getBackgroundColorAttrId()});
        // The attribute holds a colour resource id, so it is read as a resource id first and then
        // resolved to a colour; the TypedArray is recycled once that value has been read.
        APIDependency.setBackgroundDrawable(page, new ColorDrawable(getActivity().getResources().getColor(background.getResourceId(0, 0))));
        background.recycle();
        return page;
    }

    public abstract ViewGroup onCreatePageContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    @Override
    protected int getBackgroundColorAttrId() {
        return R.attr.background_color;
    }
}
