package com.valvoria.ui;

import android.content.Context;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;

public abstract class ViewHolder<D extends MusicObject> {
    public final View mView;

    /**
     * This constructor assumes a View populated by some layout, that the subclass must provide upon request
     * It calls the abstract method inflate(...) on the parent class's constructor
     * @param context the context you want to use to inflate the view. It must be an activity
     * @param object an object that should hold state (if any) for the view. May be null. View must be able to reinitialize itself based on the state provided.
     */
    public ViewHolder(Context context, Object object) {
        // inflate runs before the subclass's field initializers, so state must come from object.
        // It must not return null, or the next line throws.
        mView = inflate(context, object);
        // The holder is stored as the view's tag so that a recycled view can be mapped back to its
        // holder through getTag.
        mView.setTag(this);
    }

    /***
     * Subclasses must provide a view associated (in whatever way you like) to the provided parameters.
     * @param context calling context
     * @param object an object that holds the state (if any) that this view must rebuild upon. May be null. View must be able to reinitialize itself based on the state provided.
     * @return a populated view
     */
    protected abstract View inflate(Context context, Object object);

    /***
     *
     * @param context calling context
     * @param viewType type of view to inflated. Subclasses may alter their drawing behavior based on it (to draw one of potentially many views the holder holds)
     * @param data data object upon which this view should draw
     * @return a view populated with the given data object
     */
    public abstract View recycle(Context context, int viewType, D data);
}
