/*
 * Favourites tab for artists: it creates the artists grid, keeps it in mGridAndListView and serves
 * as that grid's cell click listener. Artist removal notifications drop the matching cell from the
 * grid. Taps and the more-options button go to mDelegate, and the screen-name analytics tag
 * changes with edit mode.
 */
package com.valvoria.nmusic.ui.fragments.anchor.favourites;

import android.content.Context;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class FavouriteArtistsInnerFragment extends FavouritesInnerFragment<Artist> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Artist> {

    /**
     * Returns a new instance of this fragment.
     */
    public static FavouriteArtistsInnerFragment newInstance() {
        return new FavouriteArtistsInnerFragment();
    }

    public FavouriteArtistsInnerFragment() {
        // Same arguments as the other favourites tabs, except that the last flag is false here,
        // while the albums, playlists and tracks tabs pass true.
        super(R.id.menu_item_favourite_artists, R.string.lbl_tab_artists, false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, false);
    }

    @Override
    public UserDataGridAndListView<Artist> getNewGridAndListView(Context context, int position) {
        // The new view is kept in the field so later removal notifications can reach it.
        mGridAndListView = new FavouriteArtistsGridAndListView(context, this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
        return mGridAndListView;
    }

    @Override
    protected void onNotifyItemRemoved(MusicObject.MusicObjectType musicObjectType, long objectId) {
        // Does nothing before the view exists or for non-artist types, so removing an album never
        // touches this grid.
        if(mGridAndListView != null && musicObjectType == MusicObject.MusicObjectType.ARTIST) {
            // Refresh grid on the favourite artists tab
            mGridAndListView.onRemoveItemById(objectId);
        }
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        String result = null;
        // Only SCREEN_NAME yields a tag; any other tag returns null.
        switch(tag) {
            case SCREEN_NAME:
                result = isEditModeEnabled() ? "FavouritesEditionArtists" :
                                               "FavouritesSeeAllArtists";
                break;
        }
        return result;
    }

    // AbstractGridAndListViewAdapter.OnCellItemClickListener
    @Override
    public void onClick(Artist info) {
        // Opening the artist is left to the delegate, which receives this fragment's data source
        // and offline flag.
        mDelegate.onClick(mDataSource, info, mOffline);
    }

    @Override
    public boolean onAuxButtonClicked(Artist info, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
        boolean result = false;
        switch(auxButtonType) {
            case MORE_OPTIONS:
                // The delegate gets the artist and null for the second argument; any other aux
                // button type returns false.
                result = mDelegate.onShowMoreOptions(info, null);
                break;
        }
        return result;
    }
}
