/*
 * Shows a playlist's tracks in a filterable list, with statistics, a footer and an edit mode that
 * the header can toggle. onStarted registers for cache invalidation and operation results,
 * requests the playlist details when the playlist is incomplete, and always requests the tracks,
 * either online or from offline storage. Playlist details arrive in the first
 * onMusicServiceDataReceived and replace mData. Tracks arrive in the second, which adds any
 * missing track rows. onMusicServiceTaskCompleted then adds statistics, a missing-items footer and
 * any saved filter. hashCode() serves as the request id and the cache listener id throughout, and
 * onStop unregisters and clears the adapter, so a cache invalidation can restart the page through
 * onStop and onStarted.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.AbstractTrackListRow;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.EditableTrackListRow;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA1;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA1Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.widgets.CoverOverlayView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class PlaylistDetailsPage extends TrackSetDetailsPageA1<Playlist, PlaylistDetailsHeader.Header> implements MusicService.PlaylistContentDelegate, UserDataAPI.JSONCacheListener, UserDataAPI.OperationResultListener {

    public static interface Delegate extends TrackSetDetailsPageA1.EditionAwareDelegate<Playlist> {

        public void onEditModeEnabledStateChanged(boolean enabled);

        public void onPlaylistReloaded(Playlist updatedPlaylist);

        public void onShowMoreOptions(Track trackClicked);

    }

    /**
     * Guards onCacheEntryInvalidated so that the restart runs at most once, because nothing resets
     * the flag.
     */
    private boolean mAlreadyInvalidated = false;

    @SuppressWarnings("unused")
    public PlaylistDetailsPage(final Context context, final Playlist playlist, final View headerView, final Delegate delegate, final boolean isOffline) {
        super(context, PlaylistDetailsPage.class.getSimpleName(), playlist, headerView, delegate, isOffline);
    }

    protected static class PlaylistDetailsAdapter extends TrackSetDetailsPageA1Adapter {

        private final AbstractTrackListRow.OnClickListener mOnClickListener;
        /**
         * mOffline is handed to every row, so rows built while offline have no more-options
         * action.
         */
        private final boolean mEditable, mOffline;

        public PlaylistDetailsAdapter(final Context activity, final String objectName, final AbstractTrackListRow.OnClickListener clickListener, final boolean editable, final boolean offline, final TrackSetDetailsPageA1Adapter.MissingRowsDelegate delegate, final MusicObject.DataSource source) {
            // The view type count comes from AbstractShelf, which also defines the
            // TRACK_ROW_VIEW_TYPE used when addTrackRows builds rows.
            super(activity, objectName, AbstractShelf.VIEW_TYPE_COUNT, delegate, false, true, source);
            mOnClickListener = clickListener;
            mEditable = editable;
            mOffline = offline;
        }

        @Override
        protected EditableTrackListRow getNewTrackViewHolder(final Context context, final int position, final boolean showMoreOptions) {
            // position and showMoreOptions are not used: every row uses the medium layout, and
            // hasMoreOptions decides the more-options action from the offline flag.
            return new PlaylistDetailsTrackListRow(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.TRACK_SET_TRACK_LIST_ROW_MEDIUM), mOffline, mOnClickListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Only views tagged with an AbstractTrackListRow are touched, so statistics and footer
            // rows pass through unchanged.
            if (view != null && view.getTag() instanceof AbstractTrackListRow) {
                AbstractTrackListRow holder = (AbstractTrackListRow) view.getTag();
                CoverOverlayView.Status statusCache = holder.getStatus();
                if (statusCache == CoverOverlayView.Status.NOT_AVAILABLE) {
                    // unavailable tracks are shown as missing, other unhandled states as disabled
                    holder.setTrackStatus(CoverOverlayView.Status.MISSING);
                } else if (statusCache != CoverOverlayView.Status.DISABLED && statusCache != CoverOverlayView.Status.PLAYING && statusCache != CoverOverlayView.Status.PAUSED && statusCache != CoverOverlayView.Status.NO_STREAMING_ALLOWED && statusCache != CoverOverlayView.Status.MISSING) {
                    // Kept as they are: DISABLED, PLAYING, PAUSED, NO_STREAMING_ALLOWED and
                    // MISSING.
                    holder.setTrackStatus(CoverOverlayView.Status.DISABLED);
                }
            }
            return view;
        }

        protected static class PlaylistDetailsTrackListRow extends EditableTrackListRow {

            private final boolean mOffline;

            public PlaylistDetailsTrackListRow(final Context context, final int resourceId, final boolean isOffline, final AbstractTrackListRow.OnClickListener clickListener) {
                super(context, resourceId, isOffline, clickListener);
                mOffline = isOffline;
            }

            @Override
            protected boolean hasMoreOptions() {
                return !mOffline;
            }

        }
    }

    @Override
    protected String getEmptyMessage(Context context) {
        return context.getString(R.string.lbl_filter_no_results);
    }

    /**
     * Does nothing before the adapter exists; it is also called from addMissingRows to put the
     * statistics back after new rows are added.
     */
    public final void reloadStatistics(Playlist playlist) {
        // statistics are not reloaded in offline mode
        if (mAdapter != null && !mOffline) {
            mAdapter.addStatistics(getContext(), playlist);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        // The cache listener is keyed by hashCode(), the same id that onCacheEntryInvalidated
        // checks and that each request carries.
        MusicService.registerJSONCacheListener(this, hashCode());
        MusicServiceUserData.registerOperationResultListener(this);
        ((Delegate) mDelegate).onEditModeEnabledStateChanged(isEditModeEnabled());
        // An incomplete playlist also has its details fetched; the tracks are requested in both
        // branches.
        if (!mData.isComplete()) {
            MusicService.getPlaylistDetails(mData, this, hashCode());
            getTracksFor(mData, this);
        } else {
            getTracksFor(mData, this);
        }
        super.onStarted(savedInstanceState);
    }

    @Override
    public void onStop(Bundle savedInstanceState) {
        MusicService.unregisterJSONCacheListener(this, hashCode());
        MusicServiceUserData.unregisterOperationResultListener(this);
        ((Delegate) mDelegate).onEditModeEnabledStateChanged(false);
        // The adapter is cleared so that a later onStarted builds rows from fresh results instead
        // of appending to the old ones.
        mAdapter.clear();
        super.onStop(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Only the cache listener is unregistered here; the operation result listener is removed
        // in onStop.
        MusicService.unregisterJSONCacheListener(this, hashCode());
        ((Delegate) mDelegate).onEditModeEnabledStateChanged(false);
        super.onDestroy();
    }

    @Override
    public boolean setEditModeEnabled(boolean enableEditMode, boolean resetFilter) {
        // Filter reset, adapter edit mode, refresh and the delegate update happen only when the
        // base class accepts the change. The return value compares the final state with the
        // request, so it is true whenever the page ends in the requested mode, even if super
        // reported no change.
        if (super.setEditModeEnabled(enableEditMode, resetFilter)) {
            if (resetFilter) {
                mAdapter.setFilter(null);
            }
            ((PlaylistDetailsAdapter) mAdapter).setEditModeEnabled(enableEditMode);
            mAdapter.notifyDataSetChanged();
            ((PlaylistDetailsPage.Delegate) mDelegate).onEditModeEnabledStateChanged(enableEditMode);
        }
        return super.isEditModeEnabled() == enableEditMode;
    }

    @Override
    protected TrackSetDetailsPageA1Adapter getNewAdapterFor(final Context context, final Playlist data) {
        // More-options clicks go to the delegate; a row click plays the playlist from that track,
        // with the current filter and offline flag.
        PlaylistDetailsAdapter ret = new PlaylistDetailsAdapter(context, getClass().getSimpleName(), new AbstractTrackListRow.OnClickListener() {
            @Override
            public void onMoreOptionsClick(Track track) {
                ((Delegate) mDelegate).onShowMoreOptions(track);
            }

            @Override
            public void onRowClick(Track track) {
                // A click on a row without a track does nothing.
                if (track != null)
                    MusicService.play((Playlist) mData, track, mAdapter.getFilter(), mOffline, true);
            }
        }, data.isEditable(), mOffline, new TrackSetDetailsPageA1Adapter.MissingRowsDelegate() {
            @Override
            public void addMissingRows(int number) {
                // The statistics row is removed first so that new track rows are added before it;
                // rows are built for the adapter's full track count, not for the number passed in,
                // and reloadStatistics then adds the statistics back.
                mAdapter.removeStatisticsRow();
                addTrackRows(context, (PlaylistDetailsAdapter) mAdapter, mAdapter.getTracksCount());
                reloadStatistics((Playlist) mData);
            }
        }, null);
        return ret;
    }

    @Override
    protected int getExpectedTracksCount(Playlist owningObject) {
        // no tracks are expected in offline mode
        return mOffline ? 0 : owningObject.getTotalTracks();
    }

    @Override
    protected Drawable getEvenRowBackgroundDrawable(TrackSetDetailsPageAAdapter sectionedAdapter, Context context) {
        // Both row-background methods ignore the adapter argument and use mAdapter, so mAdapter
        // must already be a PlaylistDetailsAdapter.
        return ((PlaylistDetailsAdapter) mAdapter).getEvenRowBackgroundDrawable(context);
    }

    @Override
    protected Drawable getOddRowBackgroundDrawable(TrackSetDetailsPageAAdapter sectionedAdapter, Context context) {
        return ((PlaylistDetailsAdapter) mAdapter).getOddRowBackgroundDrawable(context);
    }

    @Override
    protected boolean getTracksFor(Playlist object, MusicService.TracksContentDelegate delegate) {
        // Tracks are paged from the service, offset 0 to getTotalTracks, only when online and the
        // playlist has no offline entry; otherwise offline tracks are read, for example for an
        // online playlist that has been downloaded.
        return !mOffline && object.getOfflineEntry() == null ? MusicService.getPlaylistTracks(object, delegate, 0, object.getTotalTracks(), hashCode()) : MusicService.getOfflineTracks(object, delegate, hashCode());
    }

    // PlaylistContentDelegate

    @Override
    public void onMusicServiceDataReceived(Playlist playlist, int requestId) {
        // Any Error or Exception from storing the playlist or from the delegate is logged and
        // swallowed, so it never reaches the service callback.
        try {
            mData = playlist;
            ((Delegate) mDelegate).onPlaylistReloaded(playlist);
        } catch (Error err) {
            DebugTrace.log(PlaylistDetailsPage.class, err);
        } catch (Exception exc) {
            DebugTrace.log(PlaylistDetailsPage.class, exc);
        }
    }

    // TracksContentDelegate

    @Override
    public void onMusicServiceDataReceived(final ArrayList<Track> data, final int requestId) {
        super.onMusicServiceDataReceived(data, requestId);
        ((Delegate) mDelegate).onPlaylistReloaded(mData);
        Context context = getContext();
        // Rows are added only when the row count differs from the track count; for example, 20
        // tracks and 0 rows call addTrackRows with 20.
        int expectedlyAddedRows = mAdapter.getTracksCount();
        if (mAdapter.getTrackRowsCount() != expectedlyAddedRows) {
            addTrackRows(context, (PlaylistDetailsAdapter) mAdapter, expectedlyAddedRows);
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onMusicServiceTaskCompleted(int requestId) {
        super.onMusicServiceTaskCompleted(requestId);
        // Statistics are added only online and only for this page's own requests.
        if (!mOffline && requestId == hashCode()) {
            mAdapter.addStatistics(getContext(), mData);
            mAdapter.notifyDataSetChanged();
        }
        boolean hasMissingTracks = mAdapter.hasMissingTracks();
        if (hasMissingTracks) {
            // Offline, a notice dialog is also shown, and its OK button only dismisses it.
            if (mOffline) {
                Resources r = getContext().getResources();
                DialogsBuilder.getNewAlertDialog(getContext(), r.getString(R.string.lbl_offline_offline_details_notice_incomplete_item_will_be_downloaded_title), r.getString(R.string.lbl_offline_offline_details_notice_incomplete_item_will_be_downloaded_msg), r.getString(R.string.lbl_btn_ok), new DialogsBuilder.Button.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
            // Any existing footer is removed first, so at most one disclaimer is shown.
            mAdapter.removeFooterDisclaimerView();
            mAdapter.addFooterMissingItemsDisclaimerView(getContext());
            mAdapter.notifyDataSetChanged();
        }
        // Restores a saved filter: if the adapter still holds a non-empty filter while list
        // filtering is off, filtering is turned on and the text box is filled with it.
        if (requestId == hashCode() && !mLazyListView.isFilteringEnabled() && mAdapter.getFilter() != null && mAdapter.getFilter().length() > 0) {
            mLazyListView.setFiltering(true);
            mEditText.setText(mAdapter.getFilter());
        }
    }

    @Override
    public boolean filterStartVisibility() {
        // The filter field starts hidden.
        return false;
    }

    // JSONCacheListener

    @Override
    public void onCacheEntryInvalidated(int id) {
        // Invalidations for other ids are ignored.
        if (id != hashCode()) {
            return;
        }
        if (!mAlreadyInvalidated) {
            // The flag is set before the restart, so any invalidation that arrives during it is
            // ignored.
            mAlreadyInvalidated = true;
            Bundle bundle = new Bundle();
            // onStop then onStarted unregisters, clears the rows, registers again and requests
            // fresh data.
            this.onStop(bundle);
            bundle.clear();
            this.onStarted(bundle);
        }
    }

    @Override
    public boolean acceptsCacheEntryInvalidated(String s) {
        return false;
    }

    public Track getTrackAt(int i) {
        // Returns null before the adapter is created.
        return mAdapter != null ? mAdapter.getTrackAt(i) : null;
    }

    @Override
    public void onOperationResultReceived(UserDataAPI.OperationResult operationResult) {
        // Only additions to a user playlist cause a reload: the rows are cleared, details and
        // tracks are requested again, and the delegate is told with the current mData before the
        // new data arrives.
        if (operationResult.mTarget == UserDataAPI.OperationResult.Target.USER_PLAYLIST && operationResult.mType == UserDataAPI.OperationResult.Type.ADD) {
            mAdapter.clear();
            MusicService.getPlaylistDetails(mData, this, hashCode());
            getTracksFor(mData, this);
            ((PlaylistDetailsPage.Delegate) mDelegate).onPlaylistReloaded(mData);
        }
    }

    private final void addTrackRows(Context context, PlaylistDetailsAdapter adapter, int tracksCount) {
        // Rows start at offset 0 with the track row view type; the see-all callbacks go to the
        // page delegate, and onSeeAllTracks passes the playlist as the owning object.
        adapter.addTracksRows(context, tracksCount, 0, new TrackSetDetailsPageAAdapter.OnClickListener() {
            @Override
            public void onSeeAll(MusicObject.MusicObjectType objectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
                mDelegate.onSeeAll(objectType, dataSource, dataType, null);
            }

            @Override
            public void onSeeAllTracks(MusicObject.MusicObjectType musicObjectType) {
                mDelegate.onSeeAll(musicObjectType, null, null, mData);
            }

            @Override
            public void onClick(MusicObject.DataSource dataSource, Track track) {
                mDelegate.onClick(dataSource, track);
            }
        }, false, AbstractShelf.TRACK_ROW_VIEW_TYPE, null);
    }

}
