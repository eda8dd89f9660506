/*
 * Shows a list of tracks that follows offline download progress, disabling rows whose offline copy
 * can't be played while the app is offline. The adapter registers with the OfflineService
 * singleton when it is built and unregisters in stop, so stop must be called to end the
 * subscription. Each track progress event stores that track's id and progress in two fields and
 * redraws the whole list. During recycle, every OfflineTrackRow reads those two shared fields to
 * set its cover overlay, then enables or disables itself from the status the overlay returns.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.ui.widgets.CoverOverlayView;

public class OfflineSeeAllTracksListAdapter extends SeeAllTracksListAdapter implements OfflineService.OfflineListener{

    /**
     * Id of the track named in the latest TRACK progress event, or 0 until one arrives. All rows
     * read this value during recycle.
     */
    private long mCurrentMusicObjectId = 0;
    /**
     * Progress of that same track, stored as the byte the event delivered, or 0 until the first
     * event.
     */
    private byte mCurrentMusicObjectProgress = 0;

    /**
     * Instantiates a new track list adapter.
     *
     * @param context
     *            the context
     * @param dataSource
     *            the data source of the adapter
     * @param dataType
     *            the data type of the adapter
     * @param listener
     *            the click listener for the adapter elements
     * @param offline
     *            flag to indicate offline mode
     */
    public OfflineSeeAllTracksListAdapter(final Context context, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType,
                                          final OnCellItemClickListener<Track> listener, final SelectionInterceptor selectionInterceptor, final boolean offline, final EAuxButtonType auxButtonType, final boolean hasStatusOverlay) {

        super(context, dataSource, dataType, listener, selectionInterceptor, offline, auxButtonType, hasStatusOverlay);
        // Registration happens in the constructor and is undone only in stop, so until stop runs
        // the service keeps a reference to this adapter.
        OfflineService.getInstance().registerListener(this);
    }

    @Override
    public void stop(Bundle savedInstanceState) {
        // Unregistering before the base stop means no progress event can trigger a redraw while
        // the adapter is stopping.
        OfflineService.getInstance().unregisterListener(this);
        super.stop(savedInstanceState);
    }

    @Override
    protected ListRowViewHolder.ViewFactory<Track> getNewViewFactory() {
        return new ListRowViewHolder.ViewFactory<Track>() {

            @Override
            public ListRow<Track>[] getNewArray(final int size) {
                // The array must hold OfflineTrackRow so it can take the rows that getNewView
                // creates.
                return new OfflineTrackRow[size];
            }

            @Override
            public ListRow<Track> getNewView(final Context context) {
                // The enclosing adapter is passed as the row's parent, and the row reads the
                // shared progress fields through it.
                return new OfflineTrackRow(context, mAuxButtonType, mOnItemClickListener, OfflineSeeAllTracksListAdapter.this, mHasStatusOverlay);
            }
        };
    }

    @Override
    public void onTrackChanged(String containerName, String track) {
        //ignore
    }

    @Override
    public void onGlobalProgressChanged(short progress) {
        //ignore
    }

    @Override
    public void onWorkingStateChanged(boolean isWorking, boolean isVerifying) {
        //ignore
    }

    @Override
    public void onEditModeStateChanged(boolean editModeEnabled, long bytesSelected) {
        //ignore
    }

    @Override
    public void onUpdatedSelectedObject(MusicObject musicObject, boolean justAddedAtLastPosition) {
        //ignore
    }

    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType type, long id, byte progress){
        // Events for any other object type are dropped, so the two fields only ever describe a
        // track.
        if(type == MusicObject.MusicObjectType.TRACK) {
            mCurrentMusicObjectId = id;
            mCurrentMusicObjectProgress = progress;
            // A full redraw runs recycle again for each visible row, and that is how the new
            // progress reaches the matching overlay.
            this.notifyDataSetChanged();
        }
    }

    protected class OfflineTrackRow extends TrackRow {

        /**
         * Instantiates a new track row.
         *
         * @param context
         *            the context
         * @param auxButtonType
         *            the optional buttons to add to the row
         * @param onItemClickListener
         *            the click listener for the elements
         * @param parent
         *            the parent adapter
         */
        public OfflineTrackRow(final Context context, final EAuxButtonType auxButtonType, final OnCellItemClickListener<Track> onItemClickListener, final AbstractListViewAdapter<Track> parent, boolean hasStatusOverlay) {

            super(context, auxButtonType, onItemClickListener, parent, hasStatusOverlay);
        }

        @Override
        protected void recycle(final Context context, final int position, final Track item, final boolean isEditing) {
            super.recycle(context, position, item, isEditing);

            // Defaults to DISABLED when there is no item or it has no offline entry. DISABLED is
            // not among the blocking statuses below, so such a row stays enabled.
            CoverOverlayView.Status status = CoverOverlayView.Status.DISABLED;
            if (item != null && item.getOfflineEntry() != null) {
                // The overlay gets the last event's id and progress along with the item, and
                // returns the status the row uses below.
                status = mCoverOverlayView.setOfflineStatus(item, OfflineSeeAllTracksListAdapter.this.mCurrentMusicObjectId, OfflineSeeAllTracksListAdapter.this.mCurrentMusicObjectProgress);
            }

            // A row is disabled only when both hold: its status is one of the five listed and
            // OfflineController reports offline mode. For example, INCOMPLETE while online leaves
            // the row enabled, and INCOMPLETE while offline disables it.
            setRowEnabled(!((status == CoverOverlayView.Status.MISSING ||
                    status == CoverOverlayView.Status.MISSING_NOW_PLAYING ||
                    status == CoverOverlayView.Status.NOT_AVAILABLE ||
                    status == CoverOverlayView.Status.INCOMPLETE ||
                    status == CoverOverlayView.Status.NO_SPACE) &&
                    OfflineController.isOffline()));
        }
    }
}
