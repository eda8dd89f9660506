/*
 * Playlist shelf adapter that marks each cover with its offline status and download progress.
 * OfflineService callbacks arrive only between start and stop. Progress reports for playlists
 * store the current id and progress and then redraw. getView passes these values to the cover
 * overlay of each playlist that has an offline entry.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.AbstractCoverAdapter;
import com.valvoria.ui.widgets.CoverOverlayView;

public class OfflinePlaylistShelfAdapter extends PlaylistsShelfAdapter
        implements OfflineService.OfflineListener {

    /**
     * Shared by the progress callback, which writes these three fields, and getView, which reads
     * them.
     */
    protected long                        mCurrentMusicObjectId = 0;
    protected byte                        mCurrentMusicObjectProgress = 0;
    protected MusicObject.MusicObjectType mCurrentMusicObjectType = MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;

    /**
     * Constructor
     */
    public OfflinePlaylistShelfAdapter(Context context) {
        super(context, MusicObject.DataSource.OFFLINE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Playlist playlist = getItemAtPosition(position);
        // super.getView runs first because the overlay is taken from the ViewHolder stored in the
        // returned view's tag.
        View v = super.getView(position, convertView, parent);
        // Playlists with no offline entry keep the overlay exactly as the base adapter left it.
        if (playlist != null && playlist.getOfflineEntry() != null) {
            CoverOverlayView coverOverlayView = ((AbstractCoverAdapter.ViewHolder)v.getTag()).mCoverOverlayView;
            coverOverlayView.setOfflineStatus(playlist, mCurrentMusicObjectId, mCurrentMusicObjectProgress);
        }
        return v;
    }

    /**
     * Offline service
     */
    @Override
    public void start(Bundle sis) {
        super.start(sis);
        OfflineService.getInstance().registerListener(this);
    }

    @Override
    public void stop(Bundle sis) {
        OfflineService.getInstance().unregisterListener(this);
        super.stop(sis);
    }

    @Override
    public void onTrackChanged(String uri, String uuid) {
    }

    @Override
    public void onGlobalProgressChanged(short progress) {
    }

    @Override
    public void onWorkingStateChanged(boolean working, boolean cached) {
        // Redraws only when OfflineService stops working, so covers get their final state once
        // downloads end.
        if (!working)
            notifyDataSetChanged();
    }

    @Override
    public void onEditModeStateChanged(boolean editing, long downloadSpace) {
    }

    @Override
    public void onUpdatedSelectedObject(MusicObject musicObject, boolean toRemove) {
    }

    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType musicObjectType, long musicObjectId,
                                      byte remainingProgress) {
        // Reports for any type other than PLAYLIST reset the stored id to 0 and mark the type
        // invalid. They skip the redraw only when the previous type was not PLAYLIST and the
        // reported id is 0.
        if (musicObjectType != MusicObject.MusicObjectType.PLAYLIST) {
            mCurrentMusicObjectId = 0;
            if (mCurrentMusicObjectType != MusicObject.MusicObjectType.PLAYLIST &&
                    mCurrentMusicObjectId == musicObjectId)
                return;
            mCurrentMusicObjectType = MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;
        } else {
            // Example: a report of PLAYLIST 7 with progress 50 stores 7 and 50. The redraw then
            // hands both to every offline playlist's overlay.
            mCurrentMusicObjectType = MusicObject.MusicObjectType.PLAYLIST;
            mCurrentMusicObjectId = musicObjectId;
            mCurrentMusicObjectProgress = remainingProgress;
        }
        notifyDataSetChanged();
    }
}
