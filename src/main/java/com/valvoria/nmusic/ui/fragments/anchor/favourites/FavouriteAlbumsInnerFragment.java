/*
 * Favourites tab for albums: it creates the albums grid, keeps it in mGridAndListView and serves
 * as that grid's cell click listener. Album removal notifications drop the matching cell from the
 * grid. Cell taps and the more-options button are forwarded to mDelegate, and the screen-name
 * analytics tag changes with edit mode.
 */
package com.valvoria.nmusic.ui.fragments.anchor.favourites;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class FavouriteAlbumsInnerFragment extends FavouritesInnerFragment<Album> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> {

    /**
     * Returns a new instance of this fragment.
     */
    public static FavouriteAlbumsInnerFragment newInstance() {
        return new FavouriteAlbumsInnerFragment();
    }

    public FavouriteAlbumsInnerFragment() {
        // Passes the albums menu item id and tab label, plus MORE_OPTIONS as the aux button type
        // that onAuxButtonClicked handles.
        super(R.id.menu_item_favourite_albums, R.string.lbl_tab_albums, false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);
    }

    @Override
    public UserDataGridAndListView<Album> getNewGridAndListView(Context context, int position) {
        // The new view is kept in the field so later removal notifications can reach it.
        mGridAndListView = new FavouriteAlbumsGridAndListView(context, this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
        return mGridAndListView;
    }

    @Override
    protected void onNotifyItemRemoved(MusicObject.MusicObjectType musicObjectType, long objectId) {
        // Does nothing before the view exists or for other object types, so removing an artist
        // never touches this grid.
        if(mGridAndListView != null && musicObjectType == MusicObject.MusicObjectType.ALBUM) {
            // Refresh grid on the favourite albums tab
            mGridAndListView.onRemoveItemById(objectId);
        }
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        String result = null;
        // Only SCREEN_NAME yields a tag; any other tag returns null.
        switch(tag) {
            case SCREEN_NAME:
                result = isEditModeEnabled() ? "FavouritesEditionAlbums" :
                                               "FavouritesSeeAllAlbums";
                break;
        }
        return result;
    }

    // AbstractGridAndListViewAdapter.OnCellItemClickListener
    @Override
    public void onClick(Album info) {
        // Opening the album is left to the delegate, which receives this fragment's data source
        // and offline flag.
        mDelegate.onClick(mDataSource, info, mOffline);
    }

    @Override
    public boolean onAuxButtonClicked(Album info, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
        boolean result = false;
        switch(auxButtonType) {
            case MORE_OPTIONS:
                // The delegate gets the album and null for the second argument; any other aux
                // button type returns false.
                result = mDelegate.onShowMoreOptions(info, null);
                break;
        }
        return result;
    }
}
