/*
 * Extends the album shelf adapter to overlay offline download status on album covers. Between
 * start and stop it is registered with the OfflineService singleton. Progress callbacks record
 * which album is downloading and how far, and each relevant change calls notifyDataSetChanged so
 * getView redraws covers with that id and progress. When the service stops working, the whole list
 * is also redrawn.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.AbstractCoverAdapter;
import com.valvoria.ui.widgets.CoverOverlayView;

public class OfflineAlbumShelfAdapter extends AlbumsShelfAdapter implements OfflineService.OfflineListener {

    /**
     * Id and progress of the album last reported as downloading; the type field holds ALBUM only
     * while such an album is tracked, and is INVALID_OBJECT_TYPE otherwise.
     */
    protected long mCurrentMusicObjectId = 0;
    protected byte mCurrentMusicObjectProgress = 0;
    protected MusicObject.MusicObjectType mCurrentMusicObjectType = MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;

    public OfflineAlbumShelfAdapter(String instanceName, Context context) {
        super(instanceName, context, MusicObject.DataSource.OFFLINE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Album data = this.getItemAtPosition(position);
        // The parent builds or recycles the row; the cast below requires its tag to be an
        // AbstractCoverAdapter.ViewHolder.
        View view = super.getView(position, convertView, parent);
        // Only albums with an offline entry get a status overlay, which receives the album
        // together with the tracked id and progress.
        if (data != null && data.getOfflineEntry() != null) {
            CoverOverlayView coverView =
                    ((AbstractCoverAdapter.ViewHolder) view.getTag()).mCoverOverlayView;

            coverView.setOfflineStatus(
                    data,
                    this.mCurrentMusicObjectId,
                    this.mCurrentMusicObjectProgress
            );
        }
        return view;
    }

    @Override
    public void start(Bundle arguments) {
        super.start(arguments);
        // Registered after the parent start and unregistered before the parent stop, so callbacks
        // arrive only while the adapter is started.
        OfflineService.getInstance().registerListener(this);
    }

    @Override
    public void stop(Bundle arguments) {
        OfflineService.getInstance().unregisterListener(this);
        super.stop(arguments);
    }

    // Offline listeners.

    @Override
    public void onUpdatedSelectedObject(MusicObject musicObject, boolean selected) {
        //Unused.
    }

    @Override
    public void onGlobalProgressChanged(short progress) {
        //Unused.
    }

    @Override
    public void onWorkingStateChanged(boolean isWorking, boolean userInvoked) {
        // Once the service stops working, all rows redraw with the current offline state.
        if (!isWorking) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditModeStateChanged(boolean enabled, long usedStorage) {
    }

    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType type, long id, byte progress) {
        // Example: (ALBUM, 42, 30) stores id 42 and progress 30, then redraws. A non-album update
        // resets the id to 0. Because of that reset, the comparison that follows is really id !=
        // 0. The type is cleared and rows redraw when an album was being tracked or the new id is
        // not 0.
        if (type == MusicObject.MusicObjectType.ALBUM) {
            this.mCurrentMusicObjectType = type;
            this.mCurrentMusicObjectId = id;
            this.mCurrentMusicObjectProgress = progress;

            this.notifyDataSetChanged();
        } else {
            this.mCurrentMusicObjectId = 0;
            if (this.mCurrentMusicObjectType == MusicObject.MusicObjectType.ALBUM ||
                    this.mCurrentMusicObjectId != id) {

                this.mCurrentMusicObjectType =  MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTrackChanged(String containerName, String trackName) {
    }
}
