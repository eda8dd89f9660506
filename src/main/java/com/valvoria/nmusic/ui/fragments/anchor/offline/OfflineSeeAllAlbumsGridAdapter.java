/*
 * Shows a grid of albums and draws each album's offline download progress on its cover overlay.
 * The constructor registers the adapter with the OfflineService singleton, and stop removes that
 * registration, so the two calls pair up over the adapter's life. When an album progress event
 * arrives, the album id and progress go into two shared fields and the adapter is told its data
 * changed. Each OfflineAlbumGridCell then reads those fields during recycle to set the offline
 * status of its album.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.SeeAllAlbumsGridAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewGridAdapter;

public class OfflineSeeAllAlbumsGridAdapter extends SeeAllAlbumsGridAdapter implements OfflineService.OfflineListener {
    /**
     * Id of the album named in the latest album progress event, and 0 until the first one arrives.
     * Only one album is held at a time, so each new event replaces both this id and the progress
     * below.
     */
    protected long mCurrentMusicObjectId = 0;
    protected byte mCurrentMusicObjectProgress = 0;

    public OfflineSeeAllAlbumsGridAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType,
                                          AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                                          AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener,
                                          boolean isProfileBased, boolean isEditable,
                                          AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        super(context, dataSource, dataType, gridViewSpec, onItemClickListener, isProfileBased, isEditable, auxButtonType, hasStatusOverlay);
        OfflineService.getInstance().registerListener(this);
    }

    @Override
    public void stop(Bundle outState) {
        // Undoes the registration made in the constructor, and does it before the parent's own
        // stop runs.
        OfflineService.getInstance().unregisterListener(this);
        super.stop(outState);
    }

    @Override
    protected AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Album> getNewViewFactory() {
        // The factory builds OfflineAlbumGridCell instances, and getNewArray creates an array of
        // that same subtype, so every cell in this grid runs the offline overlay logic.
        return new AbstractListViewGridAdapter.GridRowViewHolder.ViewFactory<Album>() {
            @Override
            public AbstractListViewGridAdapter.GridCell<Album>[] getNewArray(int size) {
                return new OfflineAlbumGridCell[size];
            }

            @Override
            public AbstractListViewGridAdapter.GridCell<Album> getNewView(Context context) {
                // The outer adapter is passed as the parent, which gives the cell access to the
                // shared progress fields through its enclosing instance.
                return new OfflineAlbumGridCell(context, mGridViewSpec, mOnItemClickListener,
                        OfflineSeeAllAlbumsGridAdapter.this, mAuxButtonType, mHasStatusOverlay);
            }

            @Override
            public Album getItemAt(int position) {
                // Items are resolved through the outer adapter, so cells read the same data set
                // the adapter holds.
                return OfflineSeeAllAlbumsGridAdapter.this.getItemAt(position);
            }
        };
    }

    /**
     * Only per-item progress affects this adapter, so this offline event and the three that follow
     * do nothing.
     */
    @Override
    public void onTrackChanged(String previousOfflineRootPath, String newOfflineRootPath) {
    }

    @Override
    public void onGlobalProgressChanged(short progress) {
    }

    @Override
    public void onWorkingStateChanged(boolean isWorking, boolean firstTimeRunning) {
    }

    @Override
    public void onEditModeStateChanged(boolean enabled, long spaceMovedBytes) {
    }

    @Override
    public void onUpdatedSelectedObject(MusicObject musicObject, boolean selected) {
    }

    @Override
    public void onItemProgressChanged(MusicObject.MusicObjectType musicObjectType, long musicObjectId, byte itemProgress) {
        // Progress for any type other than ALBUM is ignored. For example, an ALBUM event with id
        // 42 and progress 60 stores 42 and 60, then refreshes the adapter so the cells read the
        // new values.
        if(musicObjectType == MusicObject.MusicObjectType.ALBUM) {
            mCurrentMusicObjectId = musicObjectId;
            mCurrentMusicObjectProgress = itemProgress;
            notifyDataSetChanged();
        }
    }

    protected class OfflineAlbumGridCell extends SeeAllAlbumsGridAdapter.AlbumGridCell {
        public OfflineAlbumGridCell(Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                                    AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener,
                                    SeeAllAlbumsGridAdapter parent, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                    boolean hasStatusOverlay) {
            super(context, gridViewSpec, onItemClickListener, parent, auxButtonType, hasStatusOverlay);
        }

        @Override
        protected void recycle(Context context, Album entry, boolean firstItem, boolean backgroundChanged) {
            super.recycle(context, entry, firstItem, backgroundChanged);

            // Albums with no offline entry keep the overlay the parent's recycle set. Otherwise
            // the entry, the stored id and the stored progress all go to setOfflineStatus.
            if(entry != null && entry.getOfflineEntry() != null)  {
                mCoverOverlayView.setOfflineStatus(entry, mCurrentMusicObjectId, mCurrentMusicObjectProgress);
            }
        }
    }
}
