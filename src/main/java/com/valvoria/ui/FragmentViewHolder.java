package com.valvoria.ui;

import android.content.Context;
import android.view.View;

import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

public abstract class FragmentViewHolder extends FragmentViewLifeCycleEmulator {
    public final View mView;
    protected AbstractPlaceholderView mPlaceholderView = null;

    /**
     * This constructor assumes a View populated by some layout, that the subclass must provide upon request
     * It calls the abstract method inflate(...) on the parent class's constructor
     * @param context the context you want to use to inflate the view. It must be an activity
     */
    public FragmentViewHolder(Context context) {
        super();
        // The subclass's inflate runs here, from the superclass constructor, before the subclass's
        // own field initializers and constructor body run, so it must not rely on subclass fields.
        mView = inflate(context);
    }

    /***
     * Subclasses must provide a view associated (in whatever way you like) to the provided parameters.
     * @param context calling context
     * @return a populated view
     */
    public abstract View inflate(Context context);
}
