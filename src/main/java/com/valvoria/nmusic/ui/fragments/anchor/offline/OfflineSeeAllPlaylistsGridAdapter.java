/*
 * Shows playlists in a grid and overlays each cell's cover with that playlist's offline download
 * state, kept current from offline-service progress events. The constructor registers the adapter
 * as an offline listener, and stop() removes it. Each PLAYLIST progress event stores the reported
 * id and progress in two fields and redraws the grid. Each OfflinePlaylistGridCell then reads
 * those shared fields in recycle() to set its overlay. Only the latest reported id and progress
 * are kept, so a new event replaces the previous one.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.SeeAllPlaylistsGridAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;

public class OfflineSeeAllPlaylistsGridAdapter extends SeeAllPlaylistsGridAdapter implements OfflineService.OfflineListener
{
    /**
     * Id of the playlist named in the most recent PLAYLIST progress event, or 0 before any event
     * arrives; cells read it during recycle.
     */
    protected long mCurrentMusicObjectId = 0;
    /**
     * Progress value from that same event, stored as received; it is only passed on to the cover
     * overlay.
     */
    protected byte mCurrentMusicObjectProgress = 0;

    public OfflineSeeAllPlaylistsGridAdapter(Context context, MusicObject.DataSource source, MusicObject.DataType type, AbstractGridAndListViewAdapter.GridViewSpec inFrame, AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> itemClickListener,
                                             boolean offline, boolean editable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
    {
        super(context, source, type, inFrame, itemClickListener, offline, editable, auxButtonType, hasStatusOverlay);

        // Registration starts in the constructor and lasts until stop(), so each adapter built
        // must be stopped or it stays registered with the service.
        OfflineService.getInstance().registerListener(this);
    }

    @Override public void stop(Bundle extra)
    {
        // Unregistering comes before the parent's stop, so no further progress event can call
        // notifyDataSetChanged once teardown begins.
        OfflineService.getInstance().unregisterListener(this);

        super.stop(extra);
    }

    @Override
    protected AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Playlist> getNewViewFactory()
    {
        // The grid row holders build cells through this factory, so every cell is an
        // OfflinePlaylistGridCell and gets the offline overlay in recycle().
        return new AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Playlist>()
        {
            @Override public GridCell<Playlist>[] getNewArray(final int length)
            {
                // The array's element type matches the cells that getNewView creates.
                return new OfflinePlaylistGridCell[length];
            }

            @Override public GridCell<Playlist> getNewView(final Context context)
            {
                // The outer adapter is passed as the parent, and the aux button type and overlay
                // flag come from its own fields.
                return new OfflinePlaylistGridCell(context, mGridViewSpec, mOnItemClickListener, OfflineSeeAllPlaylistsGridAdapter.this, mAuxButtonType, mHasStatusOverlay);
            }

            @Override public Playlist getItemAt(final int index)
            {
                return OfflineSeeAllPlaylistsGridAdapter.this.getItemAt(index);
            }
        };
    }

    /*
     * OfflineService.OfflineListener
     */
    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType type, final long id, final byte progress)
    {
        // Events for other object types are ignored, so track progress does not redraw this
        // playlist grid.
        if (type == MusicObject.MusicObjectType.PLAYLIST)
        {
            mCurrentMusicObjectId = id;
            mCurrentMusicObjectProgress = progress;
            // update cells
            notifyDataSetChanged();
        }
    }
    /**
     * This and the following listener callbacks do nothing here; only per-item progress affects
     * this grid.
     */
    @Override
    public void onTrackChanged(String filename, String track)
    {}
    @Override
    public void onGlobalProgressChanged(short progress)
    {
    }
    @Override
    public void onWorkingStateChanged(boolean working, boolean manualOperation)
    {}
    @Override
    public void onEditModeStateChanged(boolean enabled, long requiredCapacity)
    {
    }

    @Override public void onUpdatedSelectedObject(MusicObject object, boolean selected)
    {
    }

    /**
     * Adds the offline overlay on top of the normal playlist cell, using the outer adapter's
     * current id and progress.
     */
    protected class OfflinePlaylistGridCell extends PlaylistGridCell
    {
        public OfflinePlaylistGridCell(Context context, AbstractGridAndListViewAdapter.GridViewSpec tableSpec, AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> cellClickListener, SeeAllPlaylistsGridAdapter parentAdapter, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
        {
            super(context, tableSpec, cellClickListener, parentAdapter, auxButtonType, hasStatusOverlay);
        }

        @Override public void recycle(Context context, Playlist playlist, boolean lastColumn, boolean lastRow)
        {
            super.recycle(context, playlist, lastColumn, lastRow);

            // offline status overlay
            if (null != playlist && null != playlist.getOfflineEntry())
            {
                // Only playlists that have an offline entry get the offline status; other cells
                // keep the overlay state set by the parent's recycle.
                mCoverOverlayView.setOfflineStatus(playlist, mCurrentMusicObjectId, mCurrentMusicObjectProgress);
            }
        }
    }
}
