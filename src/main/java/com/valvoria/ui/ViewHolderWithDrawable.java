package com.valvoria.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;

public abstract class ViewHolderWithDrawable<D extends MusicObject> {
    public final View mView;

    /**
     * This constructor uses the provided layoutId to inflate the layout that is suppose to hold this view.
     * @param context the context you want to use to inflate the view. It must be an activity
     * @param layoutId the id of the layout to use
     */
    public ViewHolderWithDrawable(Context context, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null root means the layout's root XML layout params are discarded. The caller's
        // container decides the size.
        mView = inflater.inflate(layoutId, null);
        // The tag links the view back to this holder when the view is recycled.
        mView.setTag(this);
    }

    //Must be implemneted by subclasses

    /***
     *
     * @param context calling context
     * @param viewType type of view to inflated. Subclasses may alter their drawing behavior based on it (to draw one of potentially many views the holder holds)
     * @param data data object upon which this view should draw
     * @return a view populated with the given data object
     */
    public abstract View recycle(Context context, int viewType, D data, String imageDensity);
}
