/*
 * Favourites tab for tracks: it creates the tracks grid, keeps it in mGridAndListView and serves
 * as that grid's cell click listener. Track removal notifications drop the matching cell from the
 * grid. Unlike the other favourites tabs, a tap plays music directly through MusicService rather
 * than going to the delegate, and more-options passes the loaded data along with the track.
 */
package com.valvoria.nmusic.ui.fragments.anchor.favourites;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class FavouriteTracksInnerFragment extends FavouritesInnerFragment<Track> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> {

    /**
     * Returns a new instance of this fragment.
     */
    public static FavouriteTracksInnerFragment newInstance() {
        return new FavouriteTracksInnerFragment();
    }

    public FavouriteTracksInnerFragment() {
        // Passes the tracks menu item id and tab label, plus MORE_OPTIONS as the aux button type
        // that onAuxButtonClicked handles.
        super(R.id.menu_item_favourite_tracks, R.string.lbl_tab_tracks, false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);
    }

    @Override
    public UserDataGridAndListView<Track> getNewGridAndListView(Context context, int position) {
        // The new view is kept in the field; onClick below and removal notifications both read it.
        mGridAndListView = new FavouriteTracksGridAndListView(context, this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
        return mGridAndListView;
    }

    @Override
    protected void onNotifyItemRemoved(MusicObject.MusicObjectType musicObjectType, long objectId) {
        // Does nothing before the view exists or for non-track types, so removing a playlist never
        // touches this grid.
        if(mGridAndListView != null && musicObjectType == MusicObject.MusicObjectType.TRACK) {
            // Refresh grid on the favourite tracks tab
            mGridAndListView.onRemoveItemById(objectId);
        }
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        String result = null;
        // Only SCREEN_NAME yields a tag; any other tag returns null.
        switch(tag) {
            case SCREEN_NAME:
                result = isEditModeEnabled() ? "FavouritesEditionTracks" :
                                               "FavouritesSeeAllTracks";
                break;
        }
        return result;
    }

    // AbstractGridAndListViewAdapter.OnCellItemClickListener
    @Override
    public void onClick(Track info) {
        // Hands MusicService.play the loaded mData, the FAVOURITES source, the grid's current
        // input filter and the tapped track; mGridAndListView is read without a null check, so the
        // grid must already exist when a cell is tapped.
        MusicService.play(mData, MusicObject.DataSource.FAVOURITES, null, mGridAndListView.getInputFilter(), info);
    }

    @Override
    public boolean onAuxButtonClicked(Track info, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
        boolean result = false;
        switch(auxButtonType) {
            case MORE_OPTIONS:
                // The delegate gets the loaded mData first and the tapped track second, where the
                // other tabs pass the item and null; any other aux button type returns false.
                result = mDelegate.onShowMoreOptions(mData, info);
                break;
        }
        return result;
    }
}
