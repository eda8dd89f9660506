/*
 * List counterpart of the offline album grid adapter: rows show albums, and their cover overlays
 * reflect offline download progress. The adapter registers with the OfflineService singleton in
 * its constructor and unregisters in stop. An album progress event stores the album id and
 * progress in two fields and refreshes the list. Each OfflineAlbumRow reads those fields when it
 * is recycled, except in edit mode, where every row's overlay is disabled instead.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.SeeAllAlbumsListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.ui.widgets.CoverOverlayView;

public class OfflineSeeAllAlbumsListAdapter extends SeeAllAlbumsListAdapter implements OfflineService.OfflineListener {
    /**
     * One shared slot for the latest album progress event, read by every row. Both fields stay 0
     * until an event arrives.
     */
    protected long mCurrentMusicObjectId = 0;
    protected byte mCurrentMusicObjectProgress = 0;

    public OfflineSeeAllAlbumsListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType,
                                          AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener,
                                          boolean isProfileBased,
                                          AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable,
                                          boolean hasStatusOverlay) {
        super(context, dataSource, dataType, onItemClickListener, isProfileBased, auxButtonType, isEditable, hasStatusOverlay);
        OfflineService.getInstance().registerListener(this);
    }

    @Override
    public void stop(Bundle outState) {
        // Removes the listener registered in the constructor, before the parent's stop runs.
        OfflineService.getInstance().unregisterListener(this);
        super.stop(outState);
    }

    @Override
    protected AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Album> getNewViewFactory() {
        // Builds OfflineAlbumRow rows, and getNewArray returns an array of that subtype so the
        // array type matches the rows put into it.
        return new AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Album>() {
            @Override
            public AbstractListViewAdapter.ListRow<Album>[] getNewArray(int size) {
                return new OfflineAlbumRow[size];
            }

            @Override
            public AbstractListViewAdapter.ListRow<Album> getNewView(Context context) {
                // The outer adapter is passed as parent, which gives the row access to the stored
                // id and progress.
                return new OfflineAlbumRow(context, mAuxButtonType, mOnItemClickListener, OfflineSeeAllAlbumsListAdapter.this, mHasStatusOverlay);
            }
        };
    }

    /**
     * This event and the next three are ignored, because the list reacts only to per-item
     * progress.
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
        // Non-album events change nothing. Worked case: events for album 7 at 30 and then album 9
        // at 10 leave 9 and 10 stored, so after that only album 9's progress reaches the rows.
        if(musicObjectType == MusicObject.MusicObjectType.ALBUM) {
            mCurrentMusicObjectId = musicObjectId;
            mCurrentMusicObjectProgress = itemProgress;
            notifyDataSetChanged();
        }
    }

    protected class OfflineAlbumRow extends SeeAllAlbumsListAdapter.AlbumRow {
        public OfflineAlbumRow(Context context, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                               AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener,
                               AbstractListViewAdapter<Album> parent, boolean hasStatusOverlay) {
            super(context, auxButtonType,onItemClickListener, parent, hasStatusOverlay);
        }

        @Override
        protected void recycle(Context context, int position, Album entry, boolean backgroundChanged) {
            super.recycle(context, position, entry, backgroundChanged);

            // Override overlay state for special cases.
            // These states have precedence over any other state.
            if(isEditModeEnabled()) {
                mCoverOverlayView.setStatus(CoverOverlayView.Status.DISABLED);
            }
            else {
                // Outside edit mode, only albums with an offline entry get an offline status, and
                // other rows keep the overlay set by the parent's recycle.
                if(entry != null && entry.getOfflineEntry() != null) {
                    mCoverOverlayView.setOfflineStatus(entry, mCurrentMusicObjectId, mCurrentMusicObjectProgress);
                }
            }
        }
    }
}
