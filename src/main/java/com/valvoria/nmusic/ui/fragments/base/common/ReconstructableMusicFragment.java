/*
 * Base class for pages whose content can be built later or rebuilt in place. onCreateView always
 * returns a full-size FrameLayout host and fills it at once, unless postponeViewsCreation asks to
 * wait, in which case the chosen bundle is kept. A subclass later calls
 * onPerformPostponedViewCreation to fill the host and run onStarted. It can also call
 * onReconstructViews to tear down through onDestroyed and rebuild with the internal bundle's
 * values merged in. Every build empties the host before adding new content.
 */
package com.valvoria.nmusic.ui.fragments.base.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.APIDependency;

import pt.sapo.mobile.android.musicbox.R;

public abstract class ReconstructableMusicFragment<D extends MusicObject> extends MusicFragment<D> {

    /*
     * View which will be attached shortly
     */
    protected ViewGroup mViewGroup;
    /**
     * Bundle for a pending build: the saved state or arguments from onCreateView, plus the
     * internal bundle's values after onReconstructViews; set to null once a build succeeds.
     */
    protected Bundle mPostponedArguments;
    /**
     * True while a build is pending; when false, onPerformPostponedViewCreation does nothing and
     * returns false.
     */
    private boolean mViewCreationPostponed;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onCreateView()"));

        /* Initialize dispatch */
        Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;

        /* Create a (probably contentless) view and inflate page contents */
        mViewGroup = new FrameLayout(getActivity());
        mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        /* should we perform view creation now? */
        if (postponeViewsCreation()) {
            /* don't create them now, they shall be created later, in a different stage */
            this.mPostponedArguments = bundle;
            this.mViewCreationPostponed = true;
        } else onPerformViewCreation(getActivity(), inflater, bundle);

        /* Prepare background, recycle it then return the page layout */
        TypedArray background = getActivity().obtainStyledAttributes(new int[]{getBackgroundColorAttrId()});
        APIDependency.setBackgroundDrawable(mViewGroup, new ColorDrawable(getActivity().getResources().getColor(background.getResourceId(0, 0))));
        background.recycle();
        return this.mViewGroup;
    }

    @Override
    protected int getBackgroundColorAttrId() {
        return R.attr.background_color;
    }

    protected abstract View onCreatePageContentView(Context context, LayoutInflater inflater, Bundle bundle);

    protected abstract boolean postponeViewsCreation();

    protected final boolean onPerformPostponedViewCreation(Context context, LayoutInflater inflater) {
        if (this.mViewCreationPostponed) {
            // onPerformViewCreation returns true as written, so a pending build completes here and
            // the method reports true.
            if (onPerformViewCreation(context, inflater, this.mPostponedArguments)) {
                // onStarted is called directly here rather than through the delayed task, so
                // wasOnStartedCalledOnCreation is unchanged; the internal bundle is used when no
                // postponed bundle exists.
                this.onStarted(this.mPostponedArguments != null ? this.mPostponedArguments : getSavedInstance());
                this.mViewCreationPostponed = false;
                this.mPostponedArguments = null;
            }

            /* Return true if-so-be-it */
            return !mViewCreationPostponed;
        }

        return false;
    }

    protected final boolean onReconstructViews() {
        this.onDestroyed();
        // Forcing the flag makes the next step rebuild even when the views were built right away
        // in onCreateView.
        this.mViewCreationPostponed = true;

        boolean success = false;
        try {
            if (this.mPostponedArguments == null) this.mPostponedArguments = new Bundle();
            this.mPostponedArguments.putAll(getSavedInstance());
            // Any exception or OutOfMemoryError during the rebuild is swallowed and reported as
            // false; the host may then be left empty, because it is cleared before the content is
            // created.
            success = onPerformPostponedViewCreation(getActivity(), LayoutInflater.from(getActivity()));
        } catch (OutOfMemoryError | Exception ignored) {
        }

        return success;
    }

    @SuppressWarnings("deprecation")
    private boolean onPerformViewCreation(Context context, LayoutInflater inflater, Bundle bundle) {
        /**
         * Clear and re-create group from scratch!
         */
        this.mViewGroup.removeAllViews();

        /* Create a (probably contentless) view and inflate page contents */
        View contents = onCreatePageContentView(context, inflater, bundle);
        // A null content leaves the host empty but still counts as a successful build.
        if (contents != null) this.mViewGroup.addView(contents);

        return true;
    }
}
