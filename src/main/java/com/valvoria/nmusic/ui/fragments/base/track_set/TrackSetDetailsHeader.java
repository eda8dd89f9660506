/*
 * Header for a track-set detail screen that builds one view holder per vertical page, each
 * inflated from the subclass layout and bound to the same data object. recycle rebinds every
 * holder with new data. onStarted rebinds holders that have a cover, and onDestroy unloads their
 * cover images. The nested delegate interfaces grow in steps, from an empty marker to play-all and
 * then to favourite, cover, share and more-options actions.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.FragmentViewLifeCycleEmulator;

import java.util.ArrayList;

public abstract class TrackSetDetailsHeader<D extends MusicObject, C extends TrackSetDetailsHeaderViewHolder<D>> extends FragmentViewLifeCycleEmulator {

    /**
     * Empty marker type, so a header can take either delegate level through one field.
     */
    public interface Delegate<D extends MusicObject> {
    }

    public interface SimpleDelegate<D extends MusicObject> extends Delegate<D> {
        void onPlayAll(D data);
    }

    public interface FullDelegate<D extends MusicObject> extends SimpleDelegate<D> {
		boolean onToggleFavouriteState(D data);
        void onShowCover(D data);
        void onShowShareOptions(D data);
        void onShowMoreOptions(D data);
    }

    protected Context mContext;
    protected D mData;
    /**
     * One holder per vertical page; the list index is the position that getView takes.
     */
    protected final ArrayList<C> mInnerViewHolders;
    protected int mWidth;
    protected boolean mOffline;
    protected final Delegate<D> mDelegate;
	/**
	 * Set to false by the six-argument constructor; it is only stored here.
	 */
	protected final boolean mForceSquareImage;

    public TrackSetDetailsHeader(Context context, D data, short nrVerticalPages, Delegate<D> delegate, int width, boolean offline) {
		this(context, data, nrVerticalPages, delegate, width, offline, false);
	}

	public TrackSetDetailsHeader(Context context, D data, short nrVerticalPages, Delegate<D> delegate, int width, boolean offline, boolean forceSquareImage) {
        this.mContext = context;
        this.mData = data;
        this.mInnerViewHolders = new ArrayList<C>(nrVerticalPages);
        this.mWidth = width;
        this.mOffline = offline;
        this.mDelegate = delegate;
		this.mForceSquareImage = forceSquareImage;
        // Each page gets its own freshly inflated view, for example two pages produce two
        // independent layouts.
        for (int i=0; i<nrVerticalPages; i++) {
            mInnerViewHolders.add(getNewInnerViewHolder(inflate(context)));
        }
        // Binding starts only after every holder exists.
        for (C holder : mInnerViewHolders) holder.recycle(context, mData);
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        try {
            // Each holder is rebound with its cover's own context; holders without a cover are
            // skipped, and any exception is swallowed so starting continues.
            for (C holder : mInnerViewHolders) {
                if (holder.mCachedImageViewCover != null) {
                    holder.recycle(holder.mCachedImageViewCover.getContext(), mData);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        for (C holder : mInnerViewHolders) {
            if (holder.mCachedImageViewCover != null) {
                holder.mCachedImageViewCover.unload();
            }
        }
    }

    protected abstract View inflate(Context context);

    protected abstract C getNewInnerViewHolder(View view);

    public final View getView(short inViewPagerPosition) {
        // The position must lie from 0 to nrVerticalPages minus one, or ArrayList throws
        // IndexOutOfBoundsException.
        return mInnerViewHolders.get(inViewPagerPosition).mView;
    }

    public final void recycle(Context context, D data) {
        // The new data is kept so that a later onStarted rebinds with it.
        this.mData = data;
        for (C holder : mInnerViewHolders) holder.recycle(context, data);
    }
}
