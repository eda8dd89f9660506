package com.valvoria.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.valvoria.common.services.music.MusicObject;

public abstract class StubViewHolder<D extends MusicObject> {
    protected View mView;
    public StubViewHolder(Context context, View container, ViewStub[] viewStubs, Object[] params) {
        // inflate runs from this constructor before subclass fields are initialized. mView is not
        // final, so subclasses may replace it, and getView returns the current value.
        mView = inflate(context, container, viewStubs, params);
    }

    /**
     * Subclasses should return a populated view
     * @param context the context of the stub views container
     * @param viewStubs viewsStubs that must be inflate inside the container
     * @param params arbitrary parameters. Depends on subclass implementation
     * @return a populated view with all views in stub (and any other stubs inside it) set and populated/styled
     */
    protected abstract View inflate(Context context, View container, ViewStub[] viewStubs, Object[] params);

    public final View getView() {
        return mView;
    }
}
