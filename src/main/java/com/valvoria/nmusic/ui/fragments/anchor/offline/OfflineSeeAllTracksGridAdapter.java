/*
 * Shows tracks in a grid and overlays each cell's cover with its offline download state, driven by
 * offline-service progress events. The constructor registers the adapter as a listener, and stop()
 * unregisters it. TRACK progress events store the reported id and progress in private fields and
 * redraw the grid. Each OfflineTrackGridCell reads those fields after normal binding. Grid cells
 * here are always created without an aux button type.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksGridAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;

public class OfflineSeeAllTracksGridAdapter extends SeeAllTracksGridAdapter implements OfflineService.OfflineListener
{
    /**
     * Id of the track in the latest TRACK progress event, or 0 before any event; read by cells
     * during recycle.
     */
    private long mCurrentMusicObjectId = 0;
    /**
     * Progress from that event, handed to the overlay as received.
     */
    private byte mCurrentMusicObjectProgress = 0;

    public OfflineSeeAllTracksGridAdapter(Context context, MusicObject.DataSource source, MusicObject.DataType type, com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.GridViewSpec inFrame, com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> itemClickListener,
                                          boolean offline, boolean editable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
    {
        super(context, source, type, inFrame, itemClickListener, offline, editable, auxButtonType, hasStatusOverlay);

        // Stays registered until stop(), so every adapter instance must be stopped.
        OfflineService.getInstance().registerListener(this);
    }

    @Override public void stop(Bundle extra)
    {
        // Unregistering first keeps progress events from redrawing the grid while the parent
        // stops.
        OfflineService.getInstance().unregisterListener(this);

        super.stop(extra);
    }

    @Override
    protected com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Track> getNewViewFactory()
    {
        return new com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Track>()
        {
            // The array type matches the OfflineTrackGridCell instances that getNewView returns.
            @Override public AbstractListViewGridAdapter.GridCell<Track>[] getNewArray(final int length)
            {
                return new OfflineTrackGridCell[length];
            }

            @Override public com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter.GridCell<Track> getNewView(final Context context)
            {
                // Cells always get EAuxButtonType.NONE instead of the adapter's own aux button
                // type.
                return new OfflineTrackGridCell(context, mGridViewSpec, mOnItemClickListener, OfflineSeeAllTracksGridAdapter.this, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, mHasStatusOverlay);
            }

            @Override public Track getItemAt(final int index)
            {
                // Item lookup goes to the outer adapter so the row holder can bind each cell by
                // index.
                return OfflineSeeAllTracksGridAdapter.this.getItemAt(index);
            }
        };
    }

    /*
     * OfflineService.OfflineListener
     */
    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType type, final long id, final byte progress)
    {
        // Only track progress is tracked; playlist or other events leave this grid untouched.
        if (type == MusicObject.MusicObjectType.TRACK)
        {
            mCurrentMusicObjectId = id;
            mCurrentMusicObjectProgress = progress;
            // update cells
            notifyDataSetChanged();
        }
    }

    /**
     * This and the other listener callbacks are empty; only item progress changes the cells.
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
     * Track cell that adds the offline overlay after the parent has bound the view.
     */
    protected class OfflineTrackGridCell extends TrackGridCell
    {
        public OfflineTrackGridCell(Context context, AbstractGridAndListViewAdapter.GridViewSpec tableSpec, AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> cellClickListener, SeeAllTracksGridAdapter parentAdapter, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
        {
            super(context, tableSpec, cellClickListener, parentAdapter, auxButtonType, hasStatusOverlay);
        }

        @Override
        public View recycle(Context context, int numberOfItems, int numberOfColumns, int column, int numberOfRows, int row, int position, Track track, String uri, boolean offline, com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter<Track> abstractAdapter)
        {
            // The parent binds the cell first; the overlay is then adjusted on top, and the same
            // view is returned.
            View cellView = super.recycle(context, numberOfItems, numberOfColumns, column, numberOfRows, row, position, track, uri, offline, abstractAdapter);

            // offline status overlay
            if (null != track && null != track.getOfflineEntry() )
            {
                // Tracks with no offline entry keep the overlay the parent set; others receive the
                // track together with the latest reported id and progress.
                mCoverOverlayView.setOfflineStatus(track, mCurrentMusicObjectId, mCurrentMusicObjectProgress);
            }

            return cellView;
        }
    }
}
