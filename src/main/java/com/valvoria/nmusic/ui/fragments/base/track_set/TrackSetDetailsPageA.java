/*
 * Track list page for a music object. The subclass supplies the adapter and the fetch. Tracks
 * arrive through MusicService callbacks and are appended to the adapter, and a progress widget is
 * shown while a fetch runs. The completion flag is saved under the instance name, so a restart
 * after a finished fetch reuses the adapter's restored rows instead of fetching again.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.FragmentViewHolder;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public abstract class TrackSetDetailsPageA<D extends MusicObject, H extends TrackSetDetailsHeaderViewHolder<D>> extends FragmentViewHolder implements MusicService.TracksContentDelegate {

    public interface Delegate<D> {
        void onShowCover(D data);
        void onShowMoreOptions(D data);
		boolean onToggleFavouriteState(D data);
        void onShowShareOptions(D data);
        void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType, MusicObject musicObject);
        void onClick(MusicObject.DataSource dataSource, MusicObject musicObject);
        void onShowMoreOptions(Track track);
    }

    protected D mData = null;
    protected final TrackSetDetailsPageAAdapter mAdapter;
    protected boolean mOffline;
    /**
     * Set true on task completion or when there is no more data, and reset on a start or cancel.
     */
    protected boolean mCompleted = false;
    protected final View mProgressWidget;
    protected final View mHeaderView;
    /**
     * Key prefix for saved state, so that pages with different names do not overwrite each other's
     * flag.
     */
    protected final String mInstanceName;
    protected final Delegate<D> mDelegate;

    public TrackSetDetailsPageA(Context context, String instanceName, D data, Delegate<D> delegate, View headerView, boolean offline) {
        super(context);
        this.mData = data;
        this.mHeaderView = headerView;
        this.mOffline = offline;
        this.mInstanceName = instanceName;
        this.mDelegate = delegate;
        mAdapter = getNewAdapterFor(context, mData);
        if (mHeaderView == null) {
            // Drop the header rows when there is no header view
            mAdapter.removeAllOfType(AbstractShelf.HEADER_ROW_VIEW_TYPE);
        }
        // The layout may lack this view, so every use checks for null.
        mProgressWidget = mView.findViewById(R.id.progress_view);
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        mAdapter.start(savedInstanceState);
        // A fetch runs only when the last one did not finish and the data is either null or
        // reports itself complete; the old tracks are cleared first, so refetched tracks are not
        // added twice.
        mCompleted = savedInstanceState.getBoolean(mInstanceName + ".mCompleted", false);
        if (!mCompleted && mData != null && mData.isComplete()) {
            mAdapter.removeAllTracks();
            getTracksFor(mData, this);
        } else if (!mCompleted && mData == null) {
            mAdapter.removeAllTracks();
            getTracksFor(mData, this);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop(Bundle savedInstanceState) {
        // A fetch cancelled here fires the cancel callback, which leaves mCompleted false, so the
        // next onStarted fetches again.
        if (mAdapter != null) mAdapter.stop(savedInstanceState);
        savedInstanceState.putBoolean(mInstanceName + ".mCompleted", mCompleted);
        MusicService.cancelAllRequestFor(this);
    }

    @Override
    public void onDestroy() {
        MusicService.cancelAllRequestFor(this);
        if (mAdapter != null) {
            mAdapter.destroy();
            // After the adapter is destroyed, invalidation tells attached lists that its rows are
            // gone.
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onMusicServiceTaskStarted(int requestId) {
        mCompleted = false;
        if (mProgressWidget != null) mProgressWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMusicServiceTaskCancelled(int requestId) {
        mCompleted = false;
        if (mProgressWidget != null) mProgressWidget.setVisibility(View.GONE);
    }

    @Override
    public void onMusicServiceTaskCompleted(int requestId) {
        mCompleted = true;
        if (mProgressWidget != null) mProgressWidget.setVisibility(View.GONE);
    }

    @Override
    public void onMusicServiceNoMoreData(int requestId) {
        // Marks the list finished but leaves the progress widget as it is; the completed callback
        // hides it.
        mCompleted = true;
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Track> tracks, int requestId) {
        // Each batch is appended, so several deliveries for one request build up the list.
        mAdapter.addTracks(tracks);
        mAdapter.notifyDataSetChanged();
    }

    protected abstract TrackSetDetailsPageAAdapter getNewAdapterFor(Context context, D data);

    /**
     * The returned boolean is not read by this class.
     */
    protected abstract boolean getTracksFor(D data, MusicService.TracksContentDelegate delegate);
}
