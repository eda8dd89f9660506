/*
 * Offline "see all" screen for albums. It builds an OfflineSeeAllAlbumsGridAndListView with a
 * click listener, the maximum width, the aux button type and the status overlay flag. It also
 * supplies the albums tab title and an analytics screen name.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSeeAllAlbumsFragment extends OfflineSeeAllFragment<Album> {

    @Override
    protected AbstractGridAndListView<Album> getNewGridAndListView(Context context) {
        return new OfflineSeeAllAlbumsGridAndListView(context,
                new AbstractGridAndListViewAdapter.OnCellItemClickListener<Album>() {
                    @Override
                    public void onClick(Album album) {
                        // Taps are ignored while edit mode is on, so selecting an item for editing
                        // does not also open it.
                        if (!isEditModeEnabled())
                            mDelegate.onClick(MusicObject.DataSource.OFFLINE, album, mOffline);
                    }

                    @Override
                    public boolean onAuxButtonClicked(Album anchor,
                                                      AbstractGridAndListViewAdapter.EAuxButtonType button) {
                        // Only the MORE_OPTIONS aux button is handled. Any other button returns
                        // false.
                        if (button == AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS)
                            return mDelegate.onShowMoreOptions(anchor, null);
                        return false;
                    }
                },
                getMaximumWidth(),
                mAuxButtonType,
                mHasStatusOverlay);
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        // Only SCREEN_NAME has a value; every other tag returns null.
        String value = null;
        switch (tag) {
            case SCREEN_NAME:
                value = "OfflineSeeAllAlbums";
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Page title
     */
    @Override
    public String getPageTitle(Resources resources) {
        return resources.getString(R.string.lbl_tab_albums);
    }
}
