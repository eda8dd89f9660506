/*
 * Grid-and-list view of the user's favourite tracks, built on the shared user-data tracks view.
 * Data is loaded through MusicService.getFavouriteTracks, with this view as the callback and its
 * current request id. The other overrides supply the empty-state text, the blank-slate icon and
 * message, and a fixed row setting.
 */
package com.valvoria.nmusic.ui.fragments.anchor.favourites;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataTracksGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class FavouriteTracksGridAndListView extends UserDataTracksGridAndListView {

    public FavouriteTracksGridAndListView(Context context,
                                          AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> onItemClickListener,
                                          int maximumWidth,
                                          final boolean offline,
                                          AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                          final boolean hasStatusOverlay) {
        // The simple class name is passed to the base view as this view's name.
        super(context, FavouriteTracksGridAndListView.class.getSimpleName(), onItemClickListener, maximumWidth, offline, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected boolean onStartLoadingData(MusicObject fromInfo, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
        // The fromInfo, data source and data type arguments are ignored; the service call's
        // boolean result goes back to the base loader as is.
        return MusicService.getFavouriteTracks(this, getLoadDataRequestId());
    }

    @Override
    protected String getEmptyContentCallToAction(Context context) {
        return context.getString(R.string.lbl_disclaimer_no_favourites_tracks_mobile);
    }

    @Override
    public boolean shouldDisableRowsForUnavailableItems() {
        // Constant true, the same value the albums, artists and playlists favourites views return.
        return true;
    }

    @Override
    public int getPlaceholderImageResourceId() {
        // Returns a theme attribute id rather than a drawable id, although the method name says
        // resource id.
        return R.attr.bsib_mobile_blank_slate_tracks_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        return R.string.lbl_user_favourites_tracks_shelf_blank_slate_msg;
    }
}
