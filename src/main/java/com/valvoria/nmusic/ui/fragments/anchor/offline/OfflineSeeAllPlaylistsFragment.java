/*
 * Offline see-all screen for playlists: it places an OfflineSeeAllPlaylistsGridAndListView in the
 * shared offline fragment. Playlist clicks and more-options taps are routed to the fragment's
 * delegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSeeAllPlaylistsFragment extends OfflineSeeAllFragment<Playlist> {
    public OfflineSeeAllPlaylistsFragment() {
    }

    @Override
    protected AbstractGridAndListView<Playlist> getNewGridAndListView(Context context) {
        return new OfflineSeeAllPlaylistsGridAndListView(context, new AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist>() {
            @Override
            public void onClick(Playlist playlist) {
                // Clicks are dropped while edit mode is on. Otherwise the playlist is opened from
                // the OFFLINE source along with the current offline flag.
                if(!isEditModeEnabled()) {
                    mDelegate.onClick(MusicObject.DataSource.OFFLINE, playlist, mOffline);
                }
            }

            @Override
            public boolean onAuxButtonClicked(Playlist playlist, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
                // Only MORE_OPTIONS is handled; any other aux button reports false.
                return (auxButtonType == AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS) ?
                        mDelegate.onShowMoreOptions(playlist, null) : false;
            }
        }, getMaximumWidth(), mAuxButtonType, mHasStatusOverlay);
    }

    @Override
    public String getPageTitle(Resources resources) {
        return resources.getString(R.string.lbl_tab_playlists);
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        // Only SCREEN_NAME has a value, and every other tag yields null.
        switch(tag) {
            case SCREEN_NAME:   return "OfflineSeeAllPlaylists";
            default:            return null;
        }
    }
}
