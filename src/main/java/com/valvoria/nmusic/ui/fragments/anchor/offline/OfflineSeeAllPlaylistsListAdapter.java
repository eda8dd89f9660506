/*
 * Shows playlists as list rows and overlays each row's cover with its offline download state,
 * updated from offline-service progress events. The adapter registers with the offline service in
 * its constructor and unregisters in stop(). PLAYLIST progress events store the reported id and
 * progress and trigger a full redraw. OfflinePlaylistRow then applies that state during recycle().
 * While edit mode is on, every row's overlay is set to DISABLED instead.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.SeeAllPlaylistsListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.ui.widgets.CoverOverlayView;

public class OfflineSeeAllPlaylistsListAdapter extends SeeAllPlaylistsListAdapter implements OfflineService.OfflineListener
{
    /**
     * Id from the latest PLAYLIST progress event, or 0 before any event; rows read it when
     * recycled.
     */
    protected long mCurrentMusicObjectId = 0;
    /**
     * Progress from the same event, passed unchanged to the cover overlay.
     */
    protected byte mCurrentMusicObjectProgress = 0;

    public OfflineSeeAllPlaylistsListAdapter(Context context, MusicObject.DataSource source, MusicObject.DataType type, AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> itemClickListener,
                                             boolean offline, boolean editable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
    {
        super(context, source, type, itemClickListener, offline, editable, auxButtonType, hasStatusOverlay);

        // The registration stays in place until stop() runs, so each adapter instance must be
        // stopped.
        OfflineService.getInstance().registerListener(this);
    }

    @Override public void stop(Bundle extra)
    {
        // Unregistered before the parent's stop, so no late progress event triggers a redraw
        // during teardown.
        OfflineService.getInstance().unregisterListener(this);

        super.stop(extra);
    }

    @Override
    protected AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Playlist> getNewViewFactory()
    {
        // Unlike the grid variant, this factory supplies no item lookup, only the array and row
        // creation.
        return new AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Playlist>()
        {
            @Override public ListRow<Playlist>[] getNewArray(final int length)
            {
                return new OfflinePlaylistRow[length];
            }

            @Override public ListRow<Playlist> getNewView(final Context context)
            {
                // The layout id, aux button type, click listener and overlay flag all come from
                // the adapter's fields, with the outer adapter as parent.
                return new OfflinePlaylistRow(context, mLayouytID, mAuxButtonType, mOnItemClickListener, OfflineSeeAllPlaylistsListAdapter.this, mHasStatusOverlay);
            }
        };
    }

    /*
     * OfflineService.OfflineListener
     */
    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType type, final long id, final byte progress)
    {
        // Only playlist progress is tracked; events for other object types leave the stored state
        // and rows unchanged.
        if (type == MusicObject.MusicObjectType.PLAYLIST)
        {
            mCurrentMusicObjectId = id;
            mCurrentMusicObjectProgress = progress;
            // update rows
            notifyDataSetChanged();
        }
    }

    /**
     * This and the remaining listener callbacks are empty; rows change only on item progress.
     */
    @Override
    public void onTrackChanged(String filename, String track)
    {}
    @Override
    public void onGlobalProgressChanged(short progress)
    {}
    @Override
    public void onWorkingStateChanged(boolean working, boolean manualOperation)
    {}
    @Override
    public void onEditModeStateChanged(boolean enabled, long requiredCapacity)
    {}

    @Override public void onUpdatedSelectedObject(MusicObject object, boolean selected)
    {}

    /**
     * A playlist row that adds edit-mode and offline-progress handling to the cover overlay after
     * normal binding.
     */
    protected class OfflinePlaylistRow extends PlaylistRow
    {
        public OfflinePlaylistRow(Context context, int layoutId, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> cellClickListener, AbstractListViewAdapter<Playlist> parentAdapter, boolean hasStatusOverlay)
        {
            super(context, layoutId, auxButtonType, cellClickListener, parentAdapter, hasStatusOverlay);
        }

        @Override protected void recycle(Context context, int fullPosition, Playlist playlist, boolean editable)
        {
            super.recycle(context, fullPosition, playlist, editable);

            // Edit mode takes precedence: the overlay is DISABLED even for playlists with an
            // offline entry, so no progress shows while editing.
            if ( isEditModeEnabled() )
            {
                mCoverOverlayView.setStatus(CoverOverlayView.Status.DISABLED);
            }
            else if (playlist != null && playlist.getOfflineEntry() != null)
            {
                // Outside edit mode, only playlists with an offline entry get the offline status;
                // others keep what the parent recycle set.
                mCoverOverlayView.setOfflineStatus(playlist, mCurrentMusicObjectId, mCurrentMusicObjectProgress);
            }
        }
    }
}
