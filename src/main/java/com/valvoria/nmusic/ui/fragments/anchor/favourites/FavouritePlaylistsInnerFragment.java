/*
 * Favourites tab for playlists: it creates the playlists grid, keeps it in mGridAndListView and
 * serves as that grid's cell click listener. Playlist removal notifications drop the matching cell
 * from the grid. Taps and the more-options button are forwarded to mDelegate, and the screen-name
 * analytics tag depends on whether edit mode is on.
 */
package com.valvoria.nmusic.ui.fragments.anchor.favourites;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class FavouritePlaylistsInnerFragment extends FavouritesInnerFragment<Playlist> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> {

    /**
     * Returns a new instance of this fragment.
     */
    public static FavouritePlaylistsInnerFragment newInstance() {
        return new FavouritePlaylistsInnerFragment();
    }

    public FavouritePlaylistsInnerFragment() {
        // Passes the playlists menu item id and tab label, plus MORE_OPTIONS as the aux button
        // type that onAuxButtonClicked handles.
        super(R.id.menu_item_favourite_playlists, R.string.lbl_tab_playlists, false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);
    }

    @Override
    public UserDataGridAndListView<Playlist> getNewGridAndListView(Context context, int position) {
        // The new view is kept in the field so later removal notifications can reach it.
        mGridAndListView = new FavouritePlaylistsGridAndListView(context, this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
        return mGridAndListView;
    }

    @Override
    protected void onNotifyItemRemoved(MusicObject.MusicObjectType musicObjectType, long objectId) {
        // Does nothing before the view exists or for non-playlist types, so removing a track never
        // touches this grid.
        if(mGridAndListView != null && musicObjectType == MusicObject.MusicObjectType.PLAYLIST) {
            // Refresh grid on the favourite playlists tab
            mGridAndListView.onRemoveItemById(objectId);
        }
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        String result = null;
        // Only SCREEN_NAME yields a tag; any other tag returns null.
        switch(tag) {
            case SCREEN_NAME:
                result = isEditModeEnabled() ? "FavouritesEditionPlaylists" :
                                               "FavouritesSeeAllPlaylists";
                break;
        }
        return result;
    }

    // AbstractGridAndListViewAdapter.OnCellItemClickListener
    @Override
    public void onClick(Playlist info) {
        // Opening the playlist is left to the delegate, which receives this fragment's data source
        // and offline flag.
        mDelegate.onClick(mDataSource, info, mOffline);
    }

    @Override
    public boolean onAuxButtonClicked(Playlist info, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
        boolean result = false;
        switch(auxButtonType) {
            case MORE_OPTIONS:
                // The delegate gets the playlist and null for the second argument; any other aux
                // button type returns false.
                result = mDelegate.onShowMoreOptions(info, null);
                break;
        }
        return result;
    }
}
