/*
 * Grid-and-list view of the tracks the offline service cached automatically. It loads data through
 * MusicService.getOfflineAutocachedTracks instead of using the data source and type it is handed.
 * For both layouts it provides offline track adapters, and it supplies a track-specific
 * placeholder image attribute and message string. The list adapter carries a selection rule tied
 * to mCurrentTrackId.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksListAdapter;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataTracksGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSeeAllAutocachedTracksGridAndListView extends UserDataTracksGridAndListView {
    public OfflineSeeAllAutocachedTracksGridAndListView(Context context,
                                                        AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> onItemClickListener,
                                                        int maximumWidth,
                                                        AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                                        boolean hasStatusOverlay) {
        // The offline flag is read once at construction, and the boolean after auxButtonType is
        // fixed to false for every instance.
        super(context, OfflineSeeAllAutocachedTracksGridAndListView.class.getSimpleName(),
                onItemClickListener, maximumWidth, OfflineController.isOffline(), auxButtonType,
                false, hasStatusOverlay);
    }

    @Override
    protected boolean onStartLoadingData(MusicObject entry, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
        // All three arguments are ignored, so the request depends only on this view as the
        // callback and its hashCode.
        return MusicService.getOfflineAutocachedTracks(OfflineSeeAllAutocachedTracksGridAndListView.this, this.hashCode());
    }

    @Override
    protected AbstractGridAndListViewAdapter<Track> getNewListAdapter(Context context, MusicObject.DataSource dataSource,
                                                                      MusicObject.DataType dataType, boolean isProfileBased,
                                                                      AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                                                      boolean isEditable, boolean hasStatusOverlay) {
        // The interceptor reports a track as selected only when it matches mCurrentTrackId. A null
        // entry or an mCurrentTrackId of 0 never counts as selected, so 0 acts as "no current
        // track".
        return new OfflineSeeAllTracksListAdapter(context, dataSource, dataType, mOnItemClickListener, new SeeAllTracksListAdapter.SelectionInterceptor() {
            @Override
            public boolean isSelected(Track entry) {
                return entry != null && mCurrentTrackId != 0 && Long.valueOf(entry.getId()) == mCurrentTrackId;
            }
        }, isProfileBased, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected AbstractGridAndListViewAdapter<Track> getNewGridAdapter(Context context,
                                                                      AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                                                                      MusicObject.DataSource dataSource,
                                                                      MusicObject.DataType dataType,
                                                                      boolean isProfileBased,
                                                                      boolean isEditable,
                                                                      AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                                                      boolean hasStatusOverlay) {
        // The isEditable argument is ignored: the grid adapter always gets false in that position,
        // and NONE as its aux button type.
        return new OfflineSeeAllTracksGridAdapter(context, dataSource, dataType, gridViewSpec, mOnItemClickListener, isProfileBased,
                false, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, hasStatusOverlay);
    }

    @Override
    public int getPlaceholderImageResourceId() {
        // This returns a theme attribute id, not a drawable id.
        return R.attr.bsib_mobile_blank_slate_tracks_icon;
    }

    /**
     * Message id used together with the placeholder image above.
     */
    @Override
    public int getPlaceholderStringId() {
        return R.string.lbl_tracks_blank_slate_msg;
    }
}
